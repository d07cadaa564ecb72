/*
 * Builds the DICTIONARY search database. On first open, onCreate runs each schema's create
 * statement, then loadArabicText fills BASE_TEXT from verse assets 1 to 30 and hands off to
 * loadTranslations for TRANSLATION_TEXT. loadStreams reads a text file together with optional
 * normalized and phonetic files, and insertWord turns each line into one row. The database field
 * that loadArabicText writes to is set only in onCreate, and onUpgrade discards everything and
 * rebuilds through onCreate.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.welvetra.mquran.R;

import app.dictionary.DictionaryTable;
import app.expansion.ExpansionStorage;
import expansion.ExpansionUtils;
import app.net.ExpansionIndex;
import app.reader.LoadingProgress;
import app.reader.TextItem;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public final class DictionaryDatabase extends SQLiteOpenHelper {
    public static final DictionaryTable[] TABLES;
    public final Context context;
    public final LoadingProgress listener;
    /**
     * True only while onCreate runs; the finally block resets it even if loading throws.
     */
    public boolean creating = false;
    /**
     * Set by onCreate to the database being built and null before that; loadArabicText writes
     * through it.
     */
    public SQLiteDatabase database;

    static {
        TABLES = new DictionaryTable[]{BaseTextSchema.INSTANCE, TranslationTextSchema.INSTANCE};
    }

    public DictionaryDatabase(Context context, LoadingProgress loadingProgress) {
        // Version 47: opening a database stored at an older version calls onUpgrade, which drops
        // and reloads everything.
        super(context, "DICTIONARY", null, 47);

        this.context = context;
        listener = loadingProgress;
    }

    /**
     * Reuses the caller's ExpansionIndex as a row buffer, so each put overwrites the previous
     * line's value; the insert returns the new row id or -1 on failure. Position is the prefix
     * from ExpansionUtils.toLetter(2) plus sura and ayah parsed as integers, so "002" and "7" give
     * prefix + "2_7". A non-numeric value throws NumberFormatException, which loadStreams rethrows
     * after closing its readers.
     */
    public static long insertWord(
            SQLiteDatabase paramSQLiteDatabase,
            ExpansionIndex ef,
            String sura,
            String ayah,
            String normalized,
            String contents,
            String phonetic) {
        BaseTextSchema baseText = BaseTextSchema.INSTANCE;
        ef.put(baseText.normalizedColumn.name, normalized.trim().toLowerCase());
        ef.put(baseText.contentsColumn.name, contents.trim());
        ef.put(baseText.phoneticColumn.name, phonetic != null ? phonetic.trim() : null);
        String positionColumn = baseText.positionColumn.name;
        int suraNumber = Integer.parseInt(sura);
        int ayahNumber = Integer.parseInt(ayah);
        ef.put(positionColumn, ExpansionUtils.toLetter(2) + suraNumber + "_" + ayahNumber);
        return paramSQLiteDatabase.insert(ef.tableName(), null, (ContentValues) ef.values);
    }

    /**
     * Loads parts 1 to 30, since i is incremented before use. Each part opens the "ar" and "ar_n"
     * assets and a phonetic file. A missing base asset throws out of onCreate, while a reading
     * failure logs, toasts and breaks, skipping later parts but still loading translations.
     */
    public final void loadArabicText() {
        int i = 0;
        while (i < 30) {
            ExpansionStorage expansionStorage = ExpansionStorage.getInstance(context);
            i++;
            AssetFileDescriptor assetFileDescriptor = expansionStorage.openVerseAsset(i, "ar");
            AssetFileDescriptor otherDescriptor = ExpansionStorage.getInstance(context).openVerseAsset(i, "ar_n");
            ExpansionStorage expansionStorage2 = ExpansionStorage.getInstance(context);
            Context context = this.context;
            // The name is padded to two digits, so i = 7 gives "l07" and i = 30 gives "l30".
            Uri uri = android.support.v4.media.AppHelpers.dataUri(String.format(Locale.ENGLISH, "l%02d", Integer.valueOf(i)), "", 5, expansionStorage2.textDir, context);
            if (assetFileDescriptor == null) {
                throw new IllegalArgumentException("Unable to find base text for: ar index " + i);
            }
            try {
                InputStream stream = android.support.v4.media.AppHelpers.openUri(uri, context);
                loadStreams(database, BaseTextSchema.INSTANCE, assetFileDescriptor.createInputStream(), otherDescriptor.createInputStream(), stream);
            } catch (Exception e) {
                android.support.v4.media.AppHelpers.log(6, "DictionaryDatabase", "Unable to load arabic text", e);
                android.support.v4.media.AppHelpers.toast(1, context, "Unable to load arabic text", e, 1);
                break;
            }
        }

        // Uses the saved "dbtranslater" preference, falling back to the translater string resource
        // when it is missing or empty.
        String dbtranslator = AppPreferences.getInstance().getString("dbtranslater");
        if ((dbtranslator == null) || dbtranslator.equalsIgnoreCase("")) {
            dbtranslator = context.getResources().getString(R.string.translater);
        }
        String translatorNormalized = null;
        // Only fr.hamidullah, matched in any case, gets a normalized companion: "FR.Hamidullah"
        // becomes "fr.hamidullah" with "fr_n.hamidullah". Any other translator keeps a null
        // normalized name, so its own text serves as the normalized text.
        if ((dbtranslator != null) &&
                dbtranslator.equalsIgnoreCase("fr.hamidullah")) {
            dbtranslator = "fr.hamidullah";
            translatorNormalized = "fr_n.hamidullah";
        }
        loadTranslations(database, dbtranslator, translatorNormalized);
    }

    /**
     * Records the translator first, then inserts parts 1 to 30 into TRANSLATION_TEXT. A missing
     * asset throws IllegalArgumentException from outside the try. A reading failure logs, toasts
     * and returns, so "searchtranslater" changes only after all 30 parts load.
     * AccentTable.reloadTranslations also calls this, after clearing the table inside a
     * transaction.
     */
    public final void loadTranslations(SQLiteDatabase paramSQLiteDatabase, String translator, String translatorNormalized) {
        AppPreferences.getInstance().putString("dbtranslater", translator);
        int i2 = 0;
        while (i2 < 30) {
            AssetFileDescriptor translatorNormalizedDescriptor;
            AssetFileDescriptor translatorDescriptor;
            // Logs i2 before it is incremented, so messages show 0 to 29 while the assets opened
            // are 1 to 30.
            android.support.v4.media.AppHelpers.debug("DictionaryDatabase", "Load data for " + i2 + " from " + translator);
            ExpansionStorage expansionStorage = ExpansionStorage.getInstance(context);
            i2 = i2 + 1;
            translatorDescriptor = expansionStorage.openVerseAsset(i2, translator);
            if (translatorNormalized != null) {
                translatorNormalizedDescriptor = ExpansionStorage.getInstance(context).openVerseAsset(i2, translatorNormalized);
            } else {
                translatorNormalizedDescriptor = null;
            }
            if (translatorDescriptor == null)
                throw new IllegalArgumentException(
                        "Unable to find translation for :"
                                + translator + " index " + i2);

            try {

                loadStreams(
                        paramSQLiteDatabase,
                        TranslationTextSchema.INSTANCE,
                        translatorDescriptor.createInputStream(),
                        translatorNormalizedDescriptor != null ? translatorNormalizedDescriptor.createInputStream() : null,
                        null);
            } catch (Exception e) {
                android.support.v4.media.AppHelpers.log(6, "DictionaryDatabase", "Load translation", e);
                android.support.v4.media.AppHelpers.toast(1, context, "Unable to load translation", e, 1);
                return;
            }
        }
        AppPreferences.getInstance().putString("searchtranslater", translator);
    }

    /**
     * Reads the text file line by line and advances the normalized and phonetic readers in step,
     * so line n of each file describes the same verse. Without a normalized file, the text line
     * stands in for it. Each line splits on a literal pipe into sura, ayah and text; "2|255|words"
     * gives sura 2, ayah 255.
     */
    public final void loadStreams(
            SQLiteDatabase database,
            ExpansionIndex index,
            FileInputStream textStream,
            FileInputStream normalizedTextStream,
            InputStream phoneticTextStream) throws IOException {
        boolean hasNormalized = normalizedTextStream != null;
        BufferedReader reader = null;
        BufferedReader buff = new BufferedReader(new InputStreamReader(textStream, "UTF-8"));
        if (hasNormalized) {
            reader = new BufferedReader(new InputStreamReader(normalizedTextStream, "UTF-8"));
        }
        BufferedReader phoneticReader = null;
        if (phoneticTextStream != null) {
            phoneticReader = new BufferedReader(new InputStreamReader(phoneticTextStream, "UTF-8"));
        }

        int j = 0;
        while (true) {
            try {
                String readLine = buff.readLine();
                if (readLine == null) {
                    break;
                }
                String normalizedReaderLine = reader != null ? reader.readLine() : readLine;
                String phoneticReaderLine = phoneticReader != null ? phoneticReader.readLine() : null;
                String[] normalizedReaderLineArray = TextUtils.split(normalizedReaderLine, "\\|");
                String[] buffLineArray = TextUtils.split(readLine, "\\|");
                String[] phoneticReaderArray = null;
                if (phoneticReaderLine != null) {
                    phoneticReaderArray = TextUtils.split(phoneticReaderLine, "\\|");
                }
                // A normalized line with fewer than three fields is skipped after every reader has
                // read its line, which keeps them aligned. The continue also skips j++, so the
                // count covers only lines that reach insertWord.
                if (normalizedReaderLineArray.length < 3) {
                    continue;
                }
                String normalized = normalizedReaderLineArray[2].trim();
                String contents = buffLineArray[2].trim();
                String phonetic = phoneticReaderArray != null ? phoneticReaderArray[2].trim() : null;
                if (insertWord(
                        database,
                        index,
                        normalizedReaderLineArray[0].trim(),
                        normalizedReaderLineArray[1].trim(),
                        normalized,
                        contents,
                        phonetic) < 0L) {
                    android.support.v4.media.AppHelpers.error("DictionaryDatabase", "unable to add word: " + normalized);
                }
                if (j % 100 == 0) {

                    LoadingProgress loadingProgress = listener;
                    if (loadingProgress != null)
                        loadingProgress.postProgress(10, "Building search index");
                    android.support.v4.media.AppHelpers.info("DictionaryDatabase", j + " lines processes");
                }
                j++;
            } catch (Throwable e) {
                // Closes the readers before rethrowing, so one bad line ends the whole part.
                buff.close();
                if (reader != null) {
                    reader.close();
                }
                if (phoneticReader != null) {
                    phoneticReader.close();
                }
                throw e;
            }

        }
        buff.close();
        if (reader != null) {
            reader.close();
        }
        if (phoneticReader != null) {
            phoneticReader.close();
        }
    }

    /**
     * SQLiteOpenHelper calls this inside its own transaction on first open, so the tables, all
     * Arabic parts and the translations load in that one transaction.
     */
    @Override
    public final void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        android.support.v4.media.AppHelpers.warn("DictionaryDatabase", "Creating tables ");
        database = paramSQLiteDatabase;
        try {
            creating = true;
            ExpansionIndex[] tables = TABLES;
            int count = tables.length;

            for (int index = 0; index < count; ++index) {
                paramSQLiteDatabase.execSQL(tables[index].createStatement());
            }
            loadArabicText();
        } finally {
            creating = false;
        }
    }

    /**
     * Ignores both version numbers: drops every table in TABLES by name plus a WORDS table, then
     * rebuilds and reloads through onCreate.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
        android.support.v4.media.AppHelpers.warn("DictionaryDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        ExpansionIndex[] tables = TABLES;
        int count = tables.length;

        for (int index = 0; index < count; ++index) {
            paramSQLiteDatabase.execSQL(new StringBuffer("DROP TABLE IF EXISTS ").append(((TextItem) tables[index].table).text).toString());
        }
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS WORDS");
        onCreate(paramSQLiteDatabase);
    }
}
