package android.support.v4.media;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.io.OutputStream;
import java.util.Iterator;

import app.net.ExpansionIndex;
import app.ui.entity.Entity;
import export.ExportFormat;

/** Readable names the entity screens use for a_2's helpers, and the export directory of entity lists. */
public final class AppUtils {
    /** Where entity lists are exported to (looked up again before each export). */
    public static File exportDir;

    private AppUtils() {
    }

    /** The shared Documents folder, created when missing; null when there is no such folder. */
    public static File getExportDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        if (dir != null) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void logError(int duration, Context context, String msg, Throwable t, int type) {
        a_2.g1(duration, context, msg, t, type);
    }

    public static void showMessage(Context context, String msg) {
        a_2.e1(context, msg);
    }

    public static boolean valuesEqual(Object a, Object b) {
        return a_2.Q(a, b);
    }

    public static ExpansionIndex indexOf(Entity entity) {
        return a_2.n(entity);
    }

    public static void fillFromCursor(Entity entity, Cursor cursor) {
        a_2.l(entity, cursor);
    }

    public static void exportEntities(OutputStream out, ExportFormat format, Iterator rows, int count, Integer step) {
        a_2.n1(out, format, rows, count, step);
    }
}
