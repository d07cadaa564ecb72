/*
 * Defines the single shared description of the BASE_TEXT table, tagged VIRTUAL, with six named
 * columns. Other code reads its Column fields to fill rows, as insertWord does for the normalized,
 * contents, phonetic and position values.
 */
package app.database;

import app.dictionary.DictionaryTable;
import app.reader.TextItem;
import app.schema.Column;

public final class BaseTextSchema extends DictionaryTable {

    public static final BaseTextSchema INSTANCE;

    static {
        // The constructor declares NoSuchMethodException, so a failure here surfaces as
        // ExceptionInInitializerError when the class first loads.
        try {
            INSTANCE = new BaseTextSchema();
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public final Column contentsColumn;

    public final Column normalizedColumn;
    public final Column phoneticColumn;

    public final Column positionColumn;

    public final Column entryColumn;

    public final Column entryPhoneticColumn;

    public BaseTextSchema() throws NoSuchMethodException {
        super(7);
        table = new TextItem("BASE_TEXT", 2, "VIRTUAL");
        contentsColumn = addColumn("CONTENTS");
        normalizedColumn = addColumn("NORMALIZED");
        phoneticColumn = addColumn("PHONETIC");
        positionColumn = addColumn("POSITION");
        entryColumn = addColumn("ENTRY");
        entryPhoneticColumn = addColumn("ENTRY_PHONETIC");
    }
}
