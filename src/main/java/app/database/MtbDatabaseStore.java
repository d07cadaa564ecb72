/*
 * Holds one shared, lazily built helper for mtb.db, selected by passing null to the mode 1
 * constructor; the synchronized getInstance builds it once from the application context.
 */
package app.database;

import android.content.Context;

public final class MtbDatabaseStore {

    public static MtbDatabaseStore instance;

    public final MobileDatabaseHelper helper;

    public MtbDatabaseStore(Context context) {
        helper = new MobileDatabaseHelper(context, null);
    }

    public static synchronized MtbDatabaseStore getInstance(Context context) {
        if (instance == null) {
            instance = new MtbDatabaseStore(context.getApplicationContext());
        }
        return instance;
    }
}
