/*
 * Holds, for each entity class, the TimedCursorQuery finder used to read and write that entity's
 * table. query, findAll, save, delete and count look up the finder by the entity's runtime class,
 * so a class must be registered before any of those calls. exportable marks the classes that take
 * part in backup. exportToZip writes an optional serialized preferences map, then one CSV entry
 * per exportable class, and importFromZip reads the same layout back. Query timings accumulate in
 * TimedCursorQuery's nanosecond counters.
 */
package app.ui.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import expansion.ExpansionUtils;
import app.net.ExpansionIndex;
import app.reader.InitTask;
import app.reader.LicenseResultPolicy;
import app.ui.LoadListener;
import app.ui.SearchQuery;
import core.DatabaseException;
import app.task.AsyncRunner;
import property.PropertyIterator;
import query.DeleteQuery;
import query.QueryBuilder;
import export.ExportFormat;

import android.support.v4.media.AppHelpers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Singleton that configures the database and manages queries
 */

public final class DatabaseManager {

    public static DatabaseManager instance;


    /**
     * Created on the first call and shared afterwards.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * Keyed by entity class. query, findAll, delete, save and count throw
     * IllegalArgumentException for a class with no finder.
     */
    public final HashMap<Class, TimedCursorQuery> finders = new HashMap<Class, TimedCursorQuery>();
    /**
     * invalidate passes the helper for the entity's class to ExpansionUtils.clear, or null if none
     * is registered.
     */
    public final HashMap<Class, SQLiteOpenHelper> helpers = new HashMap<Class, SQLiteOpenHelper>();
    /**
     * exportToZip writes, and importFromZip reads, only classes mapped to Boolean.TRUE. Missing or
     * false entries are skipped.
     */
    public final HashMap<Class, Boolean> exportable = new HashMap<Class, Boolean>();
    public LicenseResultPolicy widgetFactory = new LicenseResultPolicy(0);

    public final void exportToZip(FileOutputStream out, Map preferences) throws IOException {
        ZipOutputStream zs = new ZipOutputStream(new BufferedOutputStream(out));

        try {
            // When given, the preferences map is Java-serialized into its own entry named
            // "preferences", ahead of the per-class CSV entries.
            if (preferences != null) {
                zs.putNextEntry(new ZipEntry("preferences"));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream dataout = new ObjectOutputStream(baos);
                dataout.writeObject(preferences);
                dataout.flush();
                dataout.close();
                zs.write(baos.toByteArray());
            }
            Collection<TimedCursorQuery> t = finders.values();
            // This budget is shared among the classes and is never below 1. With 3 finders, max =
            // 1000 / 4 = 250.
            final int max = Math.max(1, 1000 / (t.size() + 1));
            Iterator<TimedCursorQuery> iterator = t.iterator();
            while (iterator.hasNext()) {
                TimedCursorQuery finder = iterator.next();
                try {
                    Class entityClass = finder.entityClass;
                    AppHelpers.debug("ENTITYF", "Cjec Exporting " + entityClass);
                    if (Boolean.TRUE.equals(exportable.get(entityClass))) {
                        AppHelpers.debug("ENTITYF", "Exporting " + entityClass);
                        // The entry is named by the fully qualified class name, which
                        // importFromZip passes back to Class.forName.
                        zs.putNextEntry(new ZipEntry(entityClass.getName()));
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        ExportFormat ef = ExportFormat.CSV_DOTCOMA;
                        Entity entity = (Entity) entityClass.newInstance();
                        long t1 = System.nanoTime();
                        ExpansionIndex index = AppHelpers.queryByExample(entity);
                        TimedCursorQuery.prepareNanos = TimedCursorQuery.prepareNanos + (System.nanoTime() - t1);
                        long t2 = System.nanoTime();
                        Cursor cursor = new QueryBuilder(finder.helper, index, null, null, null, null, null, null).execute();
                        TimedCursorQuery.queryNanos = TimedCursorQuery.queryNanos + (System.nanoTime() - t2);
                        int count = cursor.getCount();
                        // step derived from the row count split into 101 parts, at least 1
                        int step = max;
                        // With max 250, 505 rows give 250 / 5.0 = 50, and 101000 rows give 250 /
                        // 1000.0 = 0, which is raised to 1. An empty table keeps 250.
                        if (count > 0) {
                            step = (int) (max / (count / 101.0));
                            if (step == 0) {
                                step = 1;
                            }
                        }
                        AppHelpers.writeCsv(baos, ef, new CursorIterator(count, cursor, entityClass), count, step);
                        cursor.close();
                        // Each class's rows are collected in memory and written to its entry in
                        // one go.
                        zs.write(baos.toByteArray());
                    }
                } catch (Exception e0) {
                    e0.printStackTrace();
                }
            }
        } finally {
            // Closing the zip stream also closes out, whether or not the export finished.
            zs.close();
        }
    }

    public final ArrayList query(SearchQuery s) {
        // The lookup uses the exact runtime class, so a subclass needs its own finder.
        TimedCursorQuery finder = finders.get(s.entity.getClass());
        if (finder == null) {
            throw new IllegalArgumentException("Finder not defined for " + s.entity.getClass());
        }
        return finder.query(s);
    }

    public final ArrayList findAll(Entity entity) {
        TimedCursorQuery finder = finders.get(entity.getClass());
        if (finder == null) {
            throw new IllegalArgumentException("Finder not defined for " + entity.getClass());
        }
        SearchQuery s = new SearchQuery();
        s.entity = entity;
        return finder.query(s);
    }

    public final void invalidate(Entity entity) {
        ExpansionUtils.clear(helpers.get(entity.getClass()));
    }

    public final boolean hasFinders() {
        return finders.size() != 0;
    }

    public final Map importFromZip(InputStream in) throws IOException, ClassNotFoundException {
        Map prefs = null;
        in.available();
        ZipInputStream is = new ZipInputStream(new BufferedInputStream(in));
        try {
            // Entries are handled in stream order. If several preferences entries appear, the last
            // one read is returned, and null is returned when there is none.
            for (ZipEntry entry = is.getNextEntry(); entry != null; entry = is.getNextEntry()) {
                String name = entry.getName();
                AppHelpers.debug("ENTITYF", "Processing " + name);
                if (name.equals("preferences")) {
                    // Closing this stream would close the zip stream that later entries still
                    // need, so it is left open. ZipInputStream stops reads at the entry boundary.
                    ObjectInputStream ois = new ObjectInputStream(is) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            // Every class descriptor in the stream must pass isPreferenceClass
                            // before it is loaded. Proxy classes are refused outright, which
                            // limits this entry to java.lang and java.util types.
                            if (!isPreferenceClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in preferences");
                            }
                            return super.resolveClass(desc);
                        }

                        @Override
                        protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                            throw new InvalidClassException("Unexpected proxy class in preferences");
                        }
                    };
                    prefs = (Map) ois.readObject();
                } else {
                    // An unknown class name throws ClassNotFoundException, which is not caught and
                    // ends the import.
                    Class entityClass = Class.forName(name);
                    AppHelpers.debug("ENTITYF", "Processing " + entityClass.getSimpleName());
                    // Known classes that are not exportable are skipped, and closeEntry discards
                    // the rest of their data.
                    if (Boolean.TRUE.equals(exportable.get(entityClass))) {
                        AppHelpers.readCsv(is, entityClass, true, 500);
                    }
                }
                is.closeEntry();
            }
        } finally {
            is.close();
        }
        return prefs;
    }

    /**
     * Accepts names under java.lang. and java.util., plus arrays of primitives or of such classes.
     * For example, "[I" strips to "I" and passes, "[Ljava.lang.String;" strips to java.lang.String
     * and passes, and app.ui.entity.Column fails.
     */
    private static boolean isPreferenceClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("java.lang.") || n.startsWith("java.util.");
    }

    public final void delete(Object obj, boolean wait) {
        // The finder check comes before the cast. An unregistered class gives
        // IllegalArgumentException, and a registered non-Entity gives ClassCastException; neither
        // is wrapped in DatabaseException.
        TimedCursorQuery finder = finders.get(obj.getClass());
        if (finder == null) {
            throw new IllegalArgumentException("Finder not defined for " + obj.getClass());
        }
        Entity entity = (Entity) obj;
        try {
            ExpansionIndex index = AppHelpers.tableOf(entity);
            PropertyIterator i = entity.getColumns();
            while (i.hasNext()) {
                Column column = (Column) i.next();
                // Only id column values go into the index, so the delete is keyed on id values
                // alone.
                if (column.isId) {
                    AppHelpers.putValue(index, entity, column);
                }
            }
            AsyncRunner.run(wait, new DeleteQuery(finder.helper, index), new Void[0]);

        } catch (Exception e) {
            throw new DatabaseException("Unable to delete " + entity, e);
        }
    }

    public final void save(Entity entity, boolean wait) {
        TimedCursorQuery finder = finders.get(entity.getClass());
        if (finder == null) {
            throw new IllegalArgumentException("Finder not defined for " + entity.getClass());
        }
        ExpansionIndex index = AppHelpers.queryByExample(entity);
        LoadListener listener = new LoadListener(finder, entity);
        InitTask task = new InitTask(finder.helper, index, listener, wait);
        // saveRow returns the row id, which is copied into the id column only when it is empty. An
        // entity saved for the first time takes the returned id, and one that already has an id
        // keeps it.
        long id = task.saveRow();
        if (entity.idColumn.value == null) {
            entity.idColumn.setValue(id);
        }

        // The task reports failure through its state field. The id is written before this check.
        Exception error = (Exception) task.state;
        if (error != null) {
            throw new DatabaseException("Unable to save " + entity, error);
        }
    }


    public final int count(Object obj) {
        TimedCursorQuery finder = finders.get(obj.getClass());
        if (finder == null) {
            throw new IllegalArgumentException("Finder not defined for " + obj.getClass());
        }
        Entity entity = (Entity) obj;
        try {
            long t1 = System.nanoTime();
            ExpansionIndex index = AppHelpers.queryByExample(entity);
            finder.prepareNanos = finder.prepareNanos + (System.nanoTime() - t1);
            long t2 = System.nanoTime();
            // This projection replaces the column list with a single count, which is read from
            // column 0 of the first row.
            String[] s = {"count(*) as size"};
            Cursor c = (new QueryBuilder(finder.helper, index, null, null, s, null, null, null)).execute();
            finder.queryNanos = finder.queryNanos + (System.nanoTime() - t2);
            long t3 = System.nanoTime();
            c.moveToNext();
            int size = c.getInt(0);
            finder.readNanos = finder.readNanos + (System.nanoTime() - t3);
            c.close();
            return size;
        } catch (Exception e) {
            throw new DatabaseException("Unable to query for " + entity, e);
        }
    }


}
