/*
 * Runs query-by-example searches against SQLite and turns each result row into a new entity,
 * adding the time spent in each phase to static nanosecond counters. buildCursor converts the
 * template entity into an index, then runs a QueryBuilder with the limit, offset, selection,
 * grouping and ordering from the SearchQuery. query then reads that cursor row by row.
 */
package app.ui.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.media.AppHelpers;

import app.database.MobileDatabaseHelper;
import app.net.ExpansionIndex;
import app.ui.SearchQuery;
import app.reader.LicenseResultPolicy;
import core.DatabaseException;
import query.QueryBuilder;

import java.util.ArrayList;

public final class TimedCursorQuery {
    public final Class entityClass;
    /**
     * The three counters are static, so they add up over every instance and call and are never
     * reset here.
     */
    public static long queryNanos;
    public static long prepareNanos;
    public static long readNanos;
    public final SQLiteOpenHelper helper;
    /** The start-up's policy object, set when the bindings are made (PlaybackController). */
    public static LicenseResultPolicy policy;

    public TimedCursorQuery(MobileDatabaseHelper helper, Class entityClass) {
        this.entityClass = entityClass;
        this.helper = helper;
    }

    public final ArrayList query(SearchQuery search) {
        try {
            ArrayList<Entity> objects = new ArrayList<>();

            final Cursor cursor = buildCursor(search);
            Entity template = (Entity) search.entity;
            long nanos0 = System.nanoTime();
            while (cursor.moveToNext()) {
                // Each row gets a new instance of the template's own class, created through its
                // no-argument constructor. Three rows give three new entities, and the template
                // itself is never added.
                Entity tmp = (Entity) template.getClass().newInstance();
                AppHelpers.fillFromCursor(tmp, cursor);
                objects.add(tmp);
            }
            readNanos += System.nanoTime() - nanos0;
            cursor.close();

            return objects;
        } catch(Exception e) {
            // Every failure, including reflection errors, is rethrown as DatabaseException naming the
            // template entity.
            throw new DatabaseException("Unable to query for " + search.entity, e);
        }
    }

    public final Cursor buildCursor(SearchQuery query) {
        long nanos0 = System.nanoTime();
        ExpansionIndex index = AppHelpers.queryByExample((Entity) query.entity);
        prepareNanos += System.nanoTime() - nanos0;

        nanos0 = System.nanoTime();
        Cursor cr = new QueryBuilder(helper, index, (Integer) query.limit,
                query.offset, null, query.selection,
                query.groupBy, query.orderBy).execute();

        queryNanos += System.nanoTime() - nanos0;
        return cr;
    }
}
