/*
 * Holds one shared, lazily built helper for mobilequran.db in mode 0; the synchronized getInstance
 * builds it once and keeps the application context, not the caller's.
 */
package app.database;

import android.content.Context;

public final class MobileDatabaseStore {
    public static MobileDatabaseStore instance;

    public final MobileDatabaseHelper helper;

    public MobileDatabaseStore(Context context) {
        helper = new MobileDatabaseHelper(context);
    }

    public static synchronized MobileDatabaseStore getInstance(Context context) {
        if (instance == null) {
            instance = new MobileDatabaseStore(context.getApplicationContext());
        }
        return instance;
    }
}
