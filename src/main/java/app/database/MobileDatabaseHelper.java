/*
 * Opens one of two SQLite databases chosen by mode. Any mode other than 1 opens mobilequran.db at
 * version 13 with tables built from Note, ContextTable, NavEntry, NavEntryLink, Tag and Tagged;
 * mode 1 opens mtb.db at version 22 with the MarkTable table. onCreate runs every create statement
 * in one transaction. onUpgrade adds a note date column in mode 0 and drops and rebuilds in every
 * other mode.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.net.ExpansionIndex;
import app.quran.position.ContextTable;
import app.quran.position.MarkTable;
import app.quran.position.NavEntry;
import app.quran.position.NavEntryLink;
import app.quran.position.Note;
import app.quran.position.Tag;
import app.quran.position.Tagged;
import app.reader.TextItem;

public final class MobileDatabaseHelper extends SQLiteOpenHelper {

    public final ExpansionIndex[] tables;
    public int mode;

    public MobileDatabaseHelper(Context context) {
        // Selects mode 0, the mobilequran.db database.
        this(context, 0);
    }

    /**
     * The Object is never read, so any argument, including the null that MtbDatabaseStore passes,
     * selects mode 1.
     */
    public MobileDatabaseHelper(Context context, Object object) {
        this(context, 1);
    }

    public MobileDatabaseHelper(Context context, int i) {
        super(
                context,
                i != 1 ? "mobilequran.db" : "mtb.db",
                null,
                i != 1 ? 13 : 22);
        this.mode = i;
        // The tables are built through AppHelpers.tableOf, and this order is the order onCreate
        // creates them in.
        this.tables = (i != 1 ? new ExpansionIndex[]{
                android.support.v4.media.AppHelpers.tableOf(new Note()),
                android.support.v4.media.AppHelpers.tableOf(new ContextTable()),
                android.support.v4.media.AppHelpers.tableOf(new NavEntry()),
                android.support.v4.media.AppHelpers.tableOf(new NavEntryLink()),
                android.support.v4.media.AppHelpers.tableOf(new Tag()),
                android.support.v4.media.AppHelpers.tableOf(new Tagged())
        } : new ExpansionIndex[]{
                android.support.v4.media.AppHelpers.tableOf(new MarkTable())
        });
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        // Both branches run the same steps. A failing statement is logged and not rethrown;
        // setTransactionSuccessful is then skipped, so endTransaction closes the batch without it
        // being marked successful.
        switch (mode) {
            case 0: {

                try {
                    android.support.v4.media.AppHelpers.warn("MobileDatabase", "Creating tables ");
                    sQLiteDatabase.beginTransaction();
                    for (ExpansionIndex ef : tables) {
                        String[] tables = ef.createStatements();
                        for (String tx : tables) {
                            sQLiteDatabase.execSQL(tx);
                        }
                    }
                    sQLiteDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    android.support.v4.media.AppHelpers.log(6, "MobileDatabase", "On Create", ex);
                } finally {
                    sQLiteDatabase.endTransaction();
                }
                break;
            }
            default: {
                try {
                    android.support.v4.media.AppHelpers.warn("MobileDatabase", "Creating tables ");
                    sQLiteDatabase.beginTransaction();
                    for (ExpansionIndex ef : tables) {
                        String[] tables = ef.createStatements();
                        for (String tx : tables) {
                            sQLiteDatabase.execSQL(tx);
                        }
                    }
                    sQLiteDatabase.setTransactionSuccessful();
                } catch (Exception ex) {
                    android.support.v4.media.AppHelpers.log(6, "MobileDatabase", "On Create", ex);
                } finally {
                    sQLiteDatabase.endTransaction();
                }
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        switch (mode) {
            case 0: {

                // Opening a version 12 database adds the NOTE_DATE column and its index in one
                // transaction; a failure is logged and not rethrown.
                if (oldVersion < 13) {
                    try {
                        android.support.v4.media.AppHelpers.warn("MobileDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which add DATE column");
                        sQLiteDatabase.beginTransaction();
                        sQLiteDatabase.execSQL("ALTER TABLE NOTES ADD COLUMN NOTE_DATE VARCHAR ");
                        sQLiteDatabase.execSQL("CREATE INDEX NOTE_DATE_idx ON NOTES (NOTE_DATE); ");
                        sQLiteDatabase.setTransactionSuccessful();
                    } catch (Exception ex) {
                        android.support.v4.media.AppHelpers.log(6, "MobileDatabase", "On upgrade", ex);
                    } finally {
                        sQLiteDatabase.endTransaction();
                    }
                }
                break;
            }
            default: {

                // Every mode except 0 loses its data here: each table is dropped by name, plus a
                // WORDS table, and onCreate rebuilds them empty. Opening an mtb.db stored at
                // version 21 therefore clears all its rows.
                android.support.v4.media.AppHelpers.warn("MobileDatabase", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
                for (ExpansionIndex ef : tables) {
                    sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + ((TextItem) ef.table).text);
                }
                sQLiteDatabase.execSQL("DROP TABLE IF EXISTS WORDS");
                onCreate(sQLiteDatabase);
            }
        }
    }
}
