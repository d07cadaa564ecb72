package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.reader.LoadingProgress;
import app.reader.TextItem;

public final class AccentTable {

    /**
     * Pairs a plain replacement with the accented characters it stands for, e.g. e with è é ê ë. A
     * replacement may be two letters, as ae for æ, and o appears twice.
     */
    public static final TextItem[] ACCENT_MAPPINGS = new TextItem[]{
            new TextItem("A", 1, "\u0104\u0102\u0100\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5"), // Ą Ă Ā À Á Â Ã Ä Å
            new TextItem("a", 1, "\u0101\u0103\u0105\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5"), // ā ă ą à á â ã ä å
            new TextItem("E", 1, "\u00c8\u00c9\u00ca\u00cb"), // È É Ê Ë
            new TextItem("I", 1, "\u00cc\u00cd\u00cf\u00ce"), // Ì Í Ï Î
            new TextItem("O", 1, "\u00d2\u00d3\u00d4\u00d5\u00d6"), // Ò Ó Ô Õ Ö
            new TextItem("U", 1, "\u00d9\u00da\u00db\u00dc"), // Ù Ú Û Ü
            new TextItem("o", 1, "\u00f0\u00f2\u00f3\u00f4\u00f5\u00f6"), // ð ò ó ô õ ö
            new TextItem("e", 1, "\u00e8\u00e9\u00ea\u00eb"), // è é ê ë
            new TextItem("i", 1, "\u00ec\u00ed\u00ee\u00ef"), // ì í î ï
            new TextItem("u", 1, "\u00f9\u00fa\u00fb\u00fc"), // ù ú û ü
            new TextItem("C", 1, "\u0106\u0108\u00c7"), // Ć Ĉ Ç
            new TextItem("c", 1, "\u0107\u0109\u00e7"), // ć ĉ ç
            new TextItem("AE", 1, "\u00c6"), // Æ
            new TextItem("y", 1, "\u00fd\u00ff"), // ý ÿ
            new TextItem("N", 1, "\u00d1"), // Ñ
            new TextItem("Y", 1, "\u00dd"), // Ý
            new TextItem("ae", 1, "\u00e6"), // æ
            new TextItem("oe", 1, "\u0153"), // œ
            new TextItem("n", 1, "\u00f1"), // ñ
            new TextItem("o", 1, "\u00b0") // °
    };
    public final DictionaryDatabase helper;

    /**
     * Each instance owns its own DictionaryDatabase helper.
     */
    public AccentTable(Context context, LoadingProgress paramLoadingProgress) {
        helper = new DictionaryDatabase(context, paramLoadingProgress);
    }

    /**
     * Clears and reloads translations in one transaction. A missing part throws and rolls back,
     * keeping the old rows; a read failure only ends loading early, so the partial rows commit.
     */
    public final void reloadTranslations(String translator, String normalizedTranslator) {
        DictionaryDatabase dictionaryDb = helper;
        SQLiteDatabase writeableDatabase = dictionaryDb.getWritableDatabase();
        writeableDatabase.beginTransaction();
        try {
            // An empty where clause deletes every row.
            writeableDatabase.delete(TranslationTextSchema.INSTANCE.tableName(), "", null);
            dictionaryDb.loadTranslations(writeableDatabase, translator, normalizedTranslator);
            writeableDatabase.setTransactionSuccessful();
        } finally {
            writeableDatabase.endTransaction();

        }
    }
}
