/*
 * Gathers static helpers that the rest of the app calls directly. They cover logging through
 * logChain or logcat, toasts posted to the main thread, and the entity layer's schema building,
 * value conversion and CSV export and import. They also cover list header rows, book-data file
 * locations and readers, and the shared options menu. The value helpers pair up: toStored turns a
 * column value into what is written to the database and CSV, and fromStored or fillFromCursor turn
 * it back, so a type added to one needs the other. As an instance it only forwards onPageSelected
 * to pageSelected, which subclasses override.
 */
package android.support.v4.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.graphics.TypefaceCompatUtil;
import androidx.core.util.ObjectsCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.codec.LicenseDecodeException;
import app.log.Logger;
import app.toast.ToastMessage;

/**
 * The app's shared static helpers (logging, messages, files, storage, database, CSV, menu, help).
 * As a class it is a page-change listener base: subclasses override pageSelected, which gets onPageSelected.
 */
public class AppHelpers extends ViewPager.SimpleOnPageChangeListener {

    // ---- logging, messages, files, names ----

    /** Head of the log chain; while it is null, lines go to logcat only. */
    public static Logger logChain;

    /** Sura names, read by ChapterPosition.label (index = sura - 1). */
    public static final String[] chapterNames = names("Sura ", 114);

    /** Part names, read by PartPosition.label and QuarterPosition.label (index = part - 1). */
    public static final String[] partNames = names("Part ", 30);

    /** Doubled consonants that the phonetic key collapses to one letter (SearchResultAdapter). */
    public static final String[] doubledConsonants = {"BB", "CC", "DD", "FF", "GG", "HH", "JJ", "KK", "LL", "MM", "NN",
            "PP", "QQ", "RR", "SS", "TT", "VV", "WW", "XX", "YY", "ZZ"};

    /**
     * Builds 1-based labels: names("Part ", 30) gives "Part 1" to "Part 30".
     */
    private static String[] names(String prefix, int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = prefix + (i + 1);
        }
        return names;
    }

    public void pageSelected(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        pageSelected(position);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void log(int priority, String tag, String msg, Throwable t) {
        // The field is read once into a local, so a change to logChain between the null test and
        // the call cannot make it fail.
        Logger head = logChain;
        if (head != null) {
            head.println(priority, tag, msg, t);
        } else {
            // Without a chain, the stack trace is appended to the message on a new line.
            Log.println(priority, tag, t == null ? msg : msg + "\n" + Log.getStackTraceString(t));
        }
    }

    /** Shows a ToastMessage on the main thread; type 1 error, 2 warning, 3 info, 4 success. */
    public static void toast(int duration, Context context, String msg, Throwable t, int type) {
        // Posting to the main looper lets any thread call this; the toast appears later, after
        // this call returns.
        new Handler(Looper.getMainLooper()).post(new ToastMessage(duration, context, msg, t, type));
    }

    /**
     * Errors use the long duration and type 1; toastWarning is also long with type 2, and
     * toastInfo is short with type 3.
     */
    public static void toastError(Context context, String msg) {
        toast(Toast.LENGTH_LONG, context, msg, null, 1);
    }

    public static void toastInfo(Context context, String msg) {
        toast(Toast.LENGTH_SHORT, context, msg, null, 3);
    }

    public static void toastWarning(Context context, int resId) {
        toast(Toast.LENGTH_LONG, context, context.getString(resId), null, 2);
    }

    public static String stackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /** True when some activity can handle the intent. */
    public static boolean hasActivityFor(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean equal(Object a, Object b) {
        // Null-safe: two nulls are equal, while a null and a non-null are not.
        return ObjectsCompat.equals(a, b);
    }

    /** Adds value to the list kept for key. */
    public static void addToList(HashMap map, Object key, Object value) {
        // The map is raw, so anything already stored under key must be a List or the cast fails.
        List list = (List) map.get(key);
        if (list == null) {
            list = new ArrayList();
            map.put(key, list);
        }
        list.add(value);
    }

    public static int hash(Object... values) {
        // The values are hashed as an array, so their order changes the result.
        return ObjectsCompat.hash(values);
    }

    /** Decodes nothing: it always throws, so a caller that needs the hidden text takes its error path. */
    public static byte[] H(String encoded) throws LicenseDecodeException {
        throw new LicenseDecodeException("not decoded");
    }

    public static File tempFile(Context context) {
        return TypefaceCompatUtil.getTempFile(context);
    }

    public static boolean copyToFile(File file, InputStream in) {
        return TypefaceCompatUtil.copyToFile(file, in);
    }

    public static void closeQuietly(Closeable c) {
        TypefaceCompatUtil.closeQuietly(c);
    }

    // ---- entity layer: schema, query by example, CSV ----

    /** Where list exports are written (EntityListFragment). */
    public static File exportDir;

    /** The app's own export folder on external storage, made if missing; null when unmounted. */
    public static File getExportDir(Context context) {
        File dir = context.getExternalFilesDir("export");
        if (dir != null) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The table descriptor of an entity: one declared column for each of its columns, no values. */
    public static app.net.ExpansionIndex tableOf(app.ui.entity.Entity entity) {
        app.net.ExpansionIndex index = new app.net.ExpansionIndex(7);
        index.table = new app.reader.TextItem(entity.getTableName(), 2, entity.getTableType());
        for (app.ui.entity.Column column : entity.columns.values()) {
            app.schema.Column declared = index.addColumn(column.columnName);
            app.ui.entity.ColumnOptions options = column.getAttributes();
            // The id column is the rowid; another column flagged primaryKey is a key to a parent
            // table and gets an index.
            declared.primaryKey = column.isId;
            // Example: a non-id column with primaryKey set but indexed clear still gets an index,
            // while the id column becomes the primary key and gets no index from its primaryKey
            // flag.
            declared.indexed = options.indexed || (options.primaryKey && !column.isId);
            // An explicit sqlType wins. Otherwise Boolean maps to INTEGER, matching the 1/0 that
            // csvLine writes and fillFromCursor reads. Position, Rect and enums fall to VARCHAR,
            // matching the text toStored makes of them.
            declared.sqlType = column.sqlType != null ? column.sqlType : sqlType(column.valueType);
        }
        return index;
    }

    private static String sqlType(Class type) {
        if (type == Long.class || type == Integer.class || type == Short.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == Double.class || type == Float.class) {
            return "REAL";
        }
        return "VARCHAR";
    }

    /** The table descriptor plus a row holding the non-null column values: a query by example. */
    public static app.net.ExpansionIndex queryByExample(app.ui.entity.Entity entity) {
        app.net.ExpansionIndex index = tableOf(entity);
        // Null columns are left out, so only the fields that are set constrain the example.
        for (app.ui.entity.Column column : entity.columns.values()) {
            if (column.value != null) {
                putValue(index, entity, column);
            }
        }
        return index;
    }

    /** Puts the column's value, in its stored form, into the row of the index. */
    public static void putValue(app.net.ExpansionIndex index, app.ui.entity.Entity entity, app.ui.entity.Column column) {
        index.put(column.columnName, toStored(column.value));
    }

    /** Position as its text, Rect flattened, enum by its text; numbers, text and booleans as they are. */
    public static Object toStored(Object value) {
        // Checked in this order; any other type, Boolean and numbers included, is returned
        // unchanged.
        if (value instanceof app.quran.position.Position) {
            return ((app.quran.position.Position) value).toText();
        }
        if (value instanceof android.graphics.Rect) {
            return ((android.graphics.Rect) value).flattenToString();
        }
        if (value instanceof Enum) {
            return value.toString();
        }
        return value;
    }

    /** Reads a stored text back into a column's type; empty text is null. */
    public static Object fromStored(Class type, String text) {
        // Empty text, which csvLine writes for a null, reads back as null for every type.
        if (text == null || text.length() == 0) {
            return null;
        }
        if (type == String.class) {
            return text;
        }
        if (type == Long.class) {
            // Malformed numbers throw NumberFormatException; readCsv counts such a row as failed.
            return Long.valueOf(text);
        }
        if (type == Integer.class) {
            return Integer.valueOf(text);
        }
        if (type == Boolean.class) {
            // True for "1", as csvLine writes it, or for "true" in any case; anything else is
            // false.
            return "1".equals(text) || Boolean.parseBoolean(text);
        }
        if (type == Double.class) {
            return Double.valueOf(text);
        }
        if (type == Float.class) {
            return Float.valueOf(text);
        }
        // isAssignableFrom sends every Position subclass through Position.parse.
        if (app.quran.position.Position.class.isAssignableFrom(type)) {
            return app.quran.position.Position.parse(text);
        }
        if (type == android.graphics.Rect.class) {
            return android.graphics.Rect.unflattenFromString(text);
        }
        // Any other type is left to TypeConverter.
        return app.ui.entity.TypeConverter.convert(type, text);
    }

    /** Fills every column of the entity from the cursor column of the same name. */
    public static void fillFromCursor(app.ui.entity.Entity entity, android.database.Cursor cursor) {
        for (app.ui.entity.Column column : entity.columns.values()) {
            // A missing cursor column (index -1) or an SQL NULL sets the column to null, so every
            // column is overwritten and none keeps its old value.
            int i = cursor.getColumnIndex(column.columnName);
            Object value = null;
            if (i >= 0 && !cursor.isNull(i)) {
                Class type = column.valueType;
                if (type == Long.class) {
                    value = cursor.getLong(i);
                } else if (type == Integer.class) {
                    value = cursor.getInt(i);
                } else if (type == Double.class) {
                    value = cursor.getDouble(i);
                } else if (type == Boolean.class) {
                    // Booleans are stored as integers, and any non-zero value is true.
                    value = cursor.getInt(i) != 0;
                } else {
                    // Other types arrive as text and go through fromStored, just as CSV fields do.
                    value = fromStored(type, cursor.getString(i));
                }
            }
            column.setValue(value);
        }
    }

    /** A form row (R.id.vc_title, vc_summary, vc_widget_frame), the widget under or beside the title. */
    public static android.view.View inflateFormRow(android.view.LayoutInflater inflater, boolean vertical) {
        return inflater.inflate(vertical ? com.welvetra.mquran.R.layout.form_row_vertical
                : com.welvetra.mquran.R.layout.form_row_horizontal, null, false);
    }

    /**
     * Writes the entities as CSV in the given format: a header line of column names, then one line
     * an entity. A null value is an empty field; a field holding the separator, a quote or a line
     * break is quoted, with its quotes doubled. Logs every step rows.
     */
    public static void writeCsv(java.io.OutputStream out, export.ExportFormat format, java.util.Iterator rows, int count,
                          Integer step) throws java.io.IOException {
        // Closing this writer at the end also closes out.
        java.io.Writer writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(out, "UTF-8"));
        boolean header = true;
        int written = 0;
        while (rows.hasNext()) {
            app.ui.entity.Entity entity = (app.ui.entity.Entity) rows.next();
            // The header takes its names from the first entity, so an empty iterator writes no
            // header and leaves an empty file.
            if (header) {
                csvLine(writer, format.separator, entity, true);
                header = false;
            }
            csvLine(writer, format.separator, entity, false);
            written++;
            // count is used only in this message. With step 100, a line is logged after rows 100,
            // 200 and so on; a null or 0 step logs nothing.
            if (step != null && step > 0 && written % step == 0) {
                debug("CSV", "Exported " + written + " of " + count);
            }
        }
        writer.close();
    }

    private static void csvLine(java.io.Writer writer, char separator, app.ui.entity.Entity entity, boolean names)
            throws java.io.IOException {
        boolean first = true;
        for (app.ui.entity.Column column : entity.columns.values()) {
            if (!first) {
                // The separator is written before a field even when that field is then skipped as
                // null, so nulls keep their place as empty fields.
                writer.write(separator);
            }
            first = false;
            Object value = names ? column.columnName : toStored(column.value);
            if (value == null) {
                continue;
            }
            // Booleans become 1 or 0, which fromStored reads back.
            String text = value instanceof Boolean ? (((Boolean) value) ? "1" : "0") : value.toString();
            // Example with separator ',': the value a"b,c is written as "a""b,c".
            if (text.indexOf(separator) >= 0 || text.indexOf('"') >= 0
                    || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
                text = "\"" + text.replace("\"", "\"\"") + "\"";
            }
            writer.write(text);
        }
        // Records end with CRLF; csvRow drops the CR when it is outside quotes.
        writer.write("\r\n");
    }

    /**
     * Reads CSV (as writeCsv writes it, with ';', ',' or tab, told apart by the header line) into
     * entities of the class and saves them. replace clears the table first and keeps the ids;
     * otherwise the rows are added under new ids. Rows are written in transactions of batch rows.
     * The stream is left open. Returns a message telling how many rows were read.
     */
    public static String readCsv(InputStream in, Class entityClass, boolean replace, Integer batch) {
        // The database is the one behind this entity class's finder.
        app.ui.entity.DatabaseManager manager = app.ui.entity.DatabaseManager.getInstance();
        android.database.sqlite.SQLiteDatabase db = manager.finders.get(entityClass).helper.getWritableDatabase();
        int imported = 0;
        int failed = 0;
        // Without a positive batch, the whole import runs as one transaction.
        int size = batch == null || batch < 1 ? Integer.MAX_VALUE : batch;
        try {
            java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(in, "UTF-8"));
            // The template instance only supplies the table name.
            app.ui.entity.Entity template = (app.ui.entity.Entity) entityClass.newInstance();
            // Separator 0 reads the whole header as one field, because the separator is not known
            // yet.
            ArrayList<String> names = csvRow(reader, (char) 0);
            if (names == null) {
                // an empty entry is an empty table (the export writes no header without rows)
                if (replace) {
                    db.delete(template.getTableName(), null, null);
                }
                return "0 rows imported into " + template.getTableName();
            }
            // Each candidate found overrides the one before, so tab beats comma and comma beats
            // semicolon: a header a,b;c is split on commas.
            char separator = ';';
            String line = android.text.TextUtils.join("", names);
            for (char c : new char[]{';', ',', '\t'}) {
                if (line.indexOf(c) >= 0) {
                    separator = c;
                }
            }
            // Header names are trimmed; data fields are not.
            names = splitCsv(line, separator);
            db.beginTransaction();
            try {
                if (replace) {
                    // The delete runs inside the transaction, so if the import aborts before the
                    // first batch commits, the delete rolls back too.
                    db.delete(template.getTableName(), null, null);
                }
                for (ArrayList<String> fields = csvRow(reader, separator); fields != null; fields = csvRow(reader, separator)) {
                    // A blank line reads as one empty field and is skipped without being counted.
                    if (fields.size() == 1 && fields.get(0).length() == 0) {
                        continue;
                    }
                    try {
                        app.ui.entity.Entity entity = (app.ui.entity.Entity) entityClass.newInstance();
                        // Fields match columns by header name. Fields past the header, names
                        // without a column and columns without a field are all ignored.
                        for (int i = 0; i < names.size() && i < fields.size(); i++) {
                            for (app.ui.entity.Column column : entity.columns.values()) {
                                if (column.columnName.equals(names.get(i))) {
                                    column.setValue(fromStored(column.valueType, fields.get(i)));
                                }
                            }
                        }
                        if (!replace) {
                            // With the id cleared, the row is added under a new id instead of
                            // keeping the file's id.
                            entity.idColumn.setValue(null);
                        }
                        manager.save(entity, false);
                        imported++;
                    } catch (Exception e) {
                        log(Log.WARN, "CSV", "Row not imported: " + fields, e);
                        failed++;
                    }
                    // Failed rows count toward the batch too: with batch 100, the transaction is
                    // committed and reopened after every 100 rows read.
                    if ((imported + failed) % size == 0) {
                        db.setTransactionSuccessful();
                        db.endTransaction();
                        db.beginTransaction();
                    }
                }
                // Commits the last partial batch. The finally ends the transaction either way, so
                // an exception while reading rolls back only the open batch and earlier batches
                // stay.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return imported + " rows imported into " + template.getTableName()
                    + (failed == 0 ? "" : ", " + failed + " rows failed");
        } catch (Exception e) {
            log(Log.ERROR, "CSV", "Import failed", e);
            return "Import failed after " + imported + " rows: " + e;
        }
    }

    /** Splits a line without quotes or line breaks (the header). */
    private static ArrayList<String> splitCsv(String line, char separator) {
        ArrayList<String> fields = new ArrayList<String>();
        // Pattern.quote makes the separator literal, and the limit -1 keeps trailing empty fields:
        // "a,b," gives a, b and an empty name.
        for (String field : line.split(java.util.regex.Pattern.quote(String.valueOf(separator)), -1)) {
            fields.add(field.trim());
        }
        return fields;
    }

    /**
     * Reads one CSV record: fields split by separator, quoted fields may hold separators, doubled
     * quotes and line breaks. Separator 0 reads the whole line as one field. null at the end.
     */
    private static ArrayList<String> csvRow(java.io.BufferedReader reader, char separator) throws java.io.IOException {
        ArrayList<String> fields = new ArrayList<String>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        int c;
        // Example with ',': "a""b",c followed by a line break gives the fields a"b and c. A quote
        // only opens a quoted field at the start of a field, so ab"c keeps its quote.
        while ((c = reader.read()) != -1) {
            any = true;
            if (quoted) {
                if (c == '"') {
                    // After a quote inside a quoted field, a second quote is a literal quote. Any
                    // other character ends the quoting and falls through as an ordinary character,
                    // so a separator right after the closing quote still splits.
                    reader.mark(1);
                    int next = reader.read();
                    if (next == '"') {
                        field.append('"');
                    } else {
                        quoted = false;
                        // A closing quote at end of input ends the record.
                        if (next == -1) {
                            break;
                        }
                        c = next;
                    }
                } else {
                    field.append((char) c);
                }
                if (quoted) {
                    continue;
                }
            }
            if (c == '"' && field.length() == 0) {
                quoted = true;
            } else if (c == separator && separator != 0) {
                fields.add(field.toString());
                field.setLength(0);
            } else if (c == '\n') {
                break;
            } else if (c != '\r') {
                field.append((char) c);
            }
        }
        // Only hitting end of input at once means there are no more records; an empty line still
        // gives one empty field.
        if (!any) {
            return null;
        }
        fields.add(field.toString());
        return fields;
    }

    /**
     * Fills a list row: one cell per listed column (the visible ones, or every column but the id
     * when none is visible). As header the cells show the localized column names and a tap sorts
     * by that column (ascending, descending, off); as row they show the values.
     */
    public static void setupHeader(final Context context, android.view.LayoutInflater inflater, final android.view.View header,
                                   final app.ui.entity.Entity entity, final boolean isHeader,
                                   final app.ui.entity.EntityFilterAdapter adapter) {
        android.widget.LinearLayout row = (android.widget.LinearLayout) header;
        row.removeAllViews();
        ArrayList<app.ui.entity.Column> listed = new ArrayList<app.ui.entity.Column>();
        for (app.ui.entity.Column column : entity.columns.values()) {
            if (column.getAttributes().visible) {
                listed.add(column);
            }
        }
        // With no visible column, the row falls back to every column but the id.
        if (listed.isEmpty()) {
            for (app.ui.entity.Column column : entity.columns.values()) {
                if (!column.isId) {
                    listed.add(column);
                }
            }
        }
        for (final app.ui.entity.Column column : listed) {
            android.widget.TextView cell = new android.widget.TextView(context);
            cell.setPadding(8, 8, 8, 8);
            cell.setMaxLines(2);
            if (isHeader) {
                // selectedOrder maps a column to TRUE for ascending (▲) or FALSE for descending
                // (▼); no entry means unsorted.
                Object order = adapter.selectedOrder.get(column);
                cell.setText(column.getLocalizedName(context.getResources(), context.getPackageName())
                        + (order == null ? "" : Boolean.TRUE.equals(order) ? " \u25b2" : " \u25bc"));
                cell.setTypeface(null, android.graphics.Typeface.BOLD);
                cell.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Removing first gives the cycle: none becomes TRUE, TRUE becomes FALSE,
                        // and FALSE stays removed.
                        Object order = adapter.selectedOrder.remove(column);
                        if (order == null) {
                            adapter.selectedOrder.put(column, Boolean.TRUE);
                        } else if (Boolean.TRUE.equals(order)) {
                            adapter.selectedOrder.put(column, Boolean.FALSE);
                        }
                        // The cursor is requeried with the new order, then the header is rebuilt
                        // so the arrow follows it.
                        adapter.refreshCursor();
                        setupHeader(context, null, header, entity, true, adapter);
                    }
                });
            } else {
                Object value = column.value;
                // Columns decoded by ValueDecoder hold an Integer colour, which is painted as the
                // cell background.
                if (value != null && column.getAttributes().valueDecoder == app.ui.entity.ValueDecoder.class) {
                    cell.setBackgroundColor((Integer) value);
                }
                cell.setText(value == null ? "" : String.valueOf(toStored(value)));
            }
            // Width 0 with weight 1 gives every cell the same share of the row.
            row.addView(cell, new android.widget.LinearLayout.LayoutParams(0,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    // ---- book data: storage, index ----

    /** Name of the serialized book index (a ChapterIndex) among the sample data. */
    public static final String BOOK_INDEX = "index";

    /**
     * A file under the app's storage: mode 4 in its documents folder, any other mode in its own
     * folder, each under appDir. Nothing is created here.
     */
    public static File storageFile(String name, int mode, Context context, String appDir) {
        // Example: mode 4 with appDir "x" and name "n" gives <external files>/Documents/x/n.
        File base = context.getExternalFilesDir(mode == 4 ? android.os.Environment.DIRECTORY_DOCUMENTS : null);
        if (base == null) {
            // getExternalFilesDir returns null when external storage is unavailable, and the
            // internal files folder takes its place.
            base = context.getFilesDir();
        }
        return new File(new File(base, appDir), name);
    }

    /**
     * The Uri of a data file: mode 5 the sample data shipped in the APK (assets/data), mode 6 the
     * similar-verse lists shipped in the APK (assets/mtb), any other mode a file in dir.
     */
    public static android.net.Uri dataUri(String name, String ext, int mode, File dir, Context context) {
        switch (mode) {
            case 5:
                return android.net.Uri.parse("file:///android_asset/data/" + name + ext);
            case 6:
                return android.net.Uri.parse("file:///android_asset/mtb/" + name + ext);
            default:
                return android.net.Uri.fromFile(new File(dir, name + ext));
        }
    }

    /** Opens a Uri of dataUri (an asset or a file) or a content Uri. */
    public static InputStream openUri(android.net.Uri uri, Context context) throws java.io.IOException {
        String path = uri.getPath();
        // The asset test must come first, because /android_asset/ does not exist as a plain file
        // path. Cutting the prefix turns the path into data/l01 for AssetManager.open.
        if ("file".equals(uri.getScheme()) && path.startsWith("/android_asset/")) {
            return context.getAssets().open(path.substring("/android_asset/".length()));
        }
        if ("file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(path);
        }
        // Any other scheme, such as content, goes through the ContentResolver.
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * The main expansion file main.&lt;version&gt;.&lt;package&gt;.obb in the OBB folder, as a
     * kind-8 ExpansionIndex whose entries map each stored path to its AssetEntry; null when the
     * file is absent.
     */
    public static app.net.ExpansionIndex openExpansionFile(Context context, int version) throws java.io.IOException {
        // Example: version 3 gives main.3.<package>.obb in the app's OBB folder.
        File file = new File(context.getObbDir(), "main." + version + "." + context.getPackageName() + ".obb");
        if (!file.isFile()) {
            return null;
        }
        app.net.ExpansionIndex zip = new app.net.ExpansionIndex(8);
        zip.entries = app.archive.AssetEntry.readEntries(file);
        return zip;
    }

    /** Reads the book index, a serialized ChapterIndex, from the sample data. */
    public static app.index.ChapterIndex readBookIndex(app.expansion.ExpansionStorage storage) throws java.io.IOException, ClassNotFoundException {
        // The stream comes from the storage under BOOK_INDEX, the name BookDataGenerator writes
        // the index to.
        java.io.ObjectInputStream in = new java.io.ObjectInputStream(storage.openStream(BOOK_INDEX));
        try {
            return (app.index.ChapterIndex) in.readObject();
        } finally {
            in.close();
        }
    }

    /** Reads a page's Counter: x, y, width and height, in page units. */
    public static app.index.Counter readCounter(java.io.ObjectInputStream in) throws java.io.IOException {
        // Reads the four ints in the order BookDataGenerator.writeCounter writes them, into the
        // fields from, to, size and last in turn.
        app.index.Counter counter = new app.index.Counter();
        counter.from = in.readInt();
        counter.to = in.readInt();
        counter.size = in.readInt();
        counter.last = in.readInt();
        return counter;
    }

    // ---- start-up: shared menu, help, logs, icons ----

    /**
     * The shared options menu (R.menu.main; PagesActivity hands its items here first). Backup and
     * restore open the document pickers; their results come back to MainActivity as 6589 / 6588.
     */
    public static boolean onOptionsItem(android.app.Activity activity, android.view.MenuItem item) {
        // Returns true for the items handled here and false for the rest, so the caller can still
        // handle its own items.
        int id = item.getItemId();
        if (id == com.welvetra.mquran.R.id.menu_backup) {
            // The picker proposes the file name given in EXTRA_TITLE; restore below accepts any
            // MIME type.
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("application/zip").putExtra(Intent.EXTRA_TITLE, "mquran-backup.zip");
            activity.startActivityForResult(intent, 6589);
        } else if (id == com.welvetra.mquran.R.id.menu_restore) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
            activity.startActivityForResult(intent, 6588);
        } else if (id == com.welvetra.mquran.R.id.menu_settings) {
            activity.startActivity(new Intent(activity, com.welvetra.mquran.PreferencesActivity.class));
        } else if (id == com.welvetra.mquran.R.id.menu_search) {
            com.welvetra.mquran.SearchActivity.startSearch(activity, null);
        } else if (id == com.welvetra.mquran.R.id.menu_notes) {
            activity.startActivity(new Intent(activity, com.welvetra.mquran.NotesActivity.class));
        } else if (id == com.welvetra.mquran.R.id.menu_help) {
            showHelp(activity);
        } else if (id == com.welvetra.mquran.R.id.menu_showlogs) {
            showLogs(activity);
        } else {
            return false;
        }
        return true;
    }

    /** Opens the help page, misc/<R.string.helpfile>.html from the assets. */
    public static void showHelp(android.app.Activity activity) {
        Intent intent = new Intent(activity, net.sf.talmetec.gui.SimpleWebView.class);
        intent.putExtra("file", "file:///android_asset/misc/" + activity.getString(com.welvetra.mquran.R.string.helpfile) + ".html");
        activity.startActivity(intent);
    }

    /** Shows the current log file (LogFiles.currentLog) in SimpleContentActivity. */
    public static void showLogs(Context context) {
        Intent intent = new Intent(context, net.sf.talmetec.gui.SimpleContentActivity.class);
        // The log file is passed as a file Uri string under the extra "file".
        intent.putExtra("file", android.net.Uri.fromFile(app.logging.LogFiles.currentLog).toString());
        context.startActivity(intent);
    }

    /**
     * Maps a stored icon id to a drawable. The 13 legacy ids 0x7f020066..0x7f020072 are pinned to
     * context_icon1..13 in res/values/public.xml, so they map to themselves; null or any other
     * value gets the first one.
     */
    public static int contextIcon(Integer icon) {
        // The bounds are inclusive: 0x7f020066 to 0x7f020072 is 13 values.
        if (icon != null && icon >= 0x7f020066 && icon <= 0x7f020072) {
            return icon;
        }
        return com.welvetra.mquran.R.drawable.context_icon1;
    }
}
