/*
 * Holds the single shared description of the TRANSLATION_TEXT table, with the same six column
 * names as BASE_TEXT. Its columns are not kept as fields, so insertWord fills its rows using
 * BaseTextSchema's names, which must stay identical to these.
 */
package app.database;

import app.dictionary.DictionaryTable;
import app.reader.TextItem;

//DictionaryDb (translation) - Virtual table
public final class TranslationTextSchema extends DictionaryTable {

    public static final TranslationTextSchema INSTANCE;

    static {
        try {
            INSTANCE = new TranslationTextSchema();
        } catch (NoSuchMethodException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public TranslationTextSchema() throws NoSuchMethodException {
        super(7);
        table = new TextItem("TRANSLATION_TEXT", 2, "VIRTUAL");
        addColumn("CONTENTS");
        addColumn("NORMALIZED");
        addColumn("PHONETIC");
        addColumn("POSITION");
        addColumn("ENTRY");
        addColumn("ENTRY_PHONETIC");
    }
}
