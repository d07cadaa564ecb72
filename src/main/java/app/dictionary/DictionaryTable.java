/*
 * Passes its kind to ExpansionIndex, whose descriptor fields and SQL builders every subclass
 * inherits.
 */
package app.dictionary;

import app.net.ExpansionIndex;

/**
 * A full text table of the search database (DictionaryDatabase.TABLES): BASE_TEXT or
 * TRANSLATION_TEXT, one row per verse.
 */
public abstract class DictionaryTable extends ExpansionIndex {

    public DictionaryTable(int kind) {
        super(kind);
    }
}
