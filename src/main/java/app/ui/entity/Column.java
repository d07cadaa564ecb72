/*
 * Describes one table column: its name, flags, declared value type and the current value for one
 * entity row. Instances come from createColumn or createIdColumn, which fix valueType and isId and
 * then set the name, uniqueness and sortOrder. compareTo orders columns by sortOrder.
 * toTimestampString writes dates as epoch milliseconds, and parseDate reads that form or several
 * dashed and slashed patterns, keeping one formatter per pattern per thread. Display names and
 * summaries come from Android string resources looked up by name.
 */
package app.ui.entity;

import android.content.res.Resources;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A Column in a table
 */
public class Column implements Comparable {

    /**
     * parseDate uses one of these caches per pattern. Each thread holds its own formatter because
     * SimpleDateFormat keeps mutable parse state. The formatter sits behind a SoftReference, so
     * the collector may drop it under memory pressure and parseDate then builds a new one.
     */
    public static final ThreadLocal<SoftReference<DateFormat>> dateTimeCache = new ThreadLocal<SoftReference<DateFormat>>();
    public static final ThreadLocal<SoftReference<DateFormat>> minuteDateCache = new ThreadLocal<SoftReference<DateFormat>>();
    public static final ThreadLocal<SoftReference<DateFormat>> dateOnlyCache = new ThreadLocal<SoftReference<DateFormat>>();
    public static final ThreadLocal<SoftReference<DateFormat>> slashMinuteCache = new ThreadLocal<SoftReference<DateFormat>>();
    public static final ThreadLocal<SoftReference<DateFormat>> slashSecondCache = new ThreadLocal<SoftReference<DateFormat>>();

    /**
     * isId is final. createIdColumn sets it to true and createColumn sets it to false.
     * DatabaseManager.delete only acts on columns where it is true.
     */
    public Column(Class type, boolean isId) {

        valueType = type;
        this.isId = isId;
    }

    /**
     * setColumnName runs first, so a name with a space throws before any other field is set.
     * nullable stays false, and attributes stays null until getAttributes is called.
     */
    public static Column createColumn(Class type, String columnName, boolean isUnique, int sortOrder) {
        Column column = new Column(type, false);
        column.setColumnName(columnName);
        column.unique = isUnique;
        column.sortOrder = sortOrder;
        return column;
    }


    /**
     * Id columns hold Long values, which lets save store the returned row id through setValue.
     * sortOrder 10 places them among the other columns in compareTo.
     */
    public static Column createIdColumn(String columnName) {
        Column column = new Column(Long.class, true);
        column.setColumnName(columnName);
        column.unique = false;
        column.sortOrder = 10;
        return column;
    }

    public String columnName;
    public String label;
    /**
     * setValue checks this against valueType; assigning the field directly does not.
     */
    public Object value;
    /**
     * Owning entity. getLocalizedName reads its table name, so it must be set before that call.
     */
    public Entity table;
    public boolean unique;
    public int sortOrder;
    public boolean nullable;
    public final Class valueType;
    public final boolean isId;
    public ColumnOptions attributes;
    /** The declared SQL type when it differs from the one the value type gives (VARCHAR for a Position). */
    public String sqlType;

    /**
     * null becomes the empty string, which parseDate turns back into null. Any other date becomes
     * its millisecond count as decimal text, the form parseDate reads in its numeric branch.
     */
    public static String toTimestampString(Date createdAt) {
        return createdAt == null ? "" : "" + createdAt.getTime();
    }

    public static Date parseDate(String createdAt) throws ParseException {
        // Epoch milliseconds unless the text looks like a dashed or slashed date
        if (createdAt.length() == 0) {
            return null;
        }
        // A minus sign only at index 0 still counts as a number, so "-1000" is one second before
        // the epoch. Text with no dash or slash that is not a number makes new Long throw
        // NumberFormatException.
        if ((createdAt.indexOf("-") == -1 || createdAt.indexOf("-") == 0) && createdAt.indexOf("/") == -1) {
            Long l = new Long(createdAt);
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(l);
            return c.getTime();
        }
        final String ISO_FORMAT = "yyyy-MM-dd HH:mm:ss";
        try {
            DateFormat isoFormat = null;
            SoftReference<DateFormat> df = dateTimeCache.get();
            if (df == null || (isoFormat = df.get()) == null) {
                isoFormat = new SimpleDateFormat(ISO_FORMAT);
                df = new SoftReference<DateFormat>(isoFormat);
                dateTimeCache.set(df);
            }
            // Patterns run from most to least specific. Text without seconds fails here and falls
            // through to minutes, then date only, then the two day-first slashed patterns. Only
            // the last pattern's ParseException reaches the caller. All of them use the default
            // locale and time zone.
            return isoFormat.parse(createdAt);
        } catch (ParseException e0) {
            try {
                DateFormat dp = null;
                SoftReference<DateFormat> df = minuteDateCache.get();
                if (df == null || (dp = df.get()) == null) {
                    dp = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    df = new SoftReference<DateFormat>(dp);
                    minuteDateCache.set(df);
                }
                return dp.parse(createdAt);
            } catch (Exception e) {
                try {
                    DateFormat dp = null;
                    SoftReference<DateFormat> df = dateOnlyCache.get();
                    if (df == null || (dp = df.get()) == null) {
                        dp = new SimpleDateFormat("yyyy-MM-dd");
                        df = new SoftReference<DateFormat>(dp);
                        dateOnlyCache.set(df);
                    }
                    return dp.parse(createdAt);
                } catch (Exception ev) {
                    try {
                        DateFormat dp = null;
                        SoftReference<DateFormat> df = slashSecondCache.get();
                        if (df == null || (dp = df.get()) == null) {
                            dp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                            df = new SoftReference<DateFormat>(dp);
                            slashSecondCache.set(df);
                        }
                        return dp.parse(createdAt);
                    } catch (Exception e2) {
                        DateFormat dp = null;
                        SoftReference<DateFormat> df = slashMinuteCache.get();
                        if (df == null || (dp = df.get()) == null) {
                            dp = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                            df = new SoftReference<DateFormat>(dp);
                            slashMinuteCache.set(df);
                        }
                        return dp.parse(createdAt);
                    }
                }
            }
        }


    }


    public final String getLocalizedName(Resources pm, String packageName) {
        String key = columnName;

        // The resource name is "<table>.<column>". When no such string exists, the key itself is
        // returned.
        String keyRes = table.getTableName() + "." + key;
        int id = pm.getIdentifier(keyRes, "string", packageName);
        if (id != 0) {
            return pm.getString(id);
        }

        return keyRes;
    }

    public final String getLocalizedSummary(Resources pm, String packageName) {
        String key = columnName;
        // Unlike the name, the summary key has no table prefix, and a missing resource yields
        // null.
        String keyRes = key + "_summary";
        int id = pm.getIdentifier(keyRes, "string", packageName);
        if (id != 0) {
            return pm.getString(id);
        }
        return null;
    }

    public final int compareTo(Object x) {
        // A null argument counts as smaller than any column.
        if (x == null) {
            return 1;
        }
        // Ascending by sortOrder, so 10 against 20 gives -10. Ties fall back to hash codes, so
        // distinct columns rarely compare as equal.
        int result = sortOrder - ((Column) x).sortOrder;
        if (result != 0) {
            return result;
        }
        result = this.hashCode() - x.hashCode();
        return result;
    }

    public final ColumnOptions getAttributes() {
        // Created on first use, so attributes is never null after this call.
        if (attributes == null) {
            attributes = new ColumnOptions();
        }
        return attributes;
    }

    public final void setValue(Object v) {
        // Null is always accepted. Otherwise the runtime class must be valueType or a subtype, so
        // an Integer 5 given to a Long column throws.
        if (v != null && !valueType.isAssignableFrom(v.getClass())) {
            throw new IllegalArgumentException(v + " is type " + v.getClass() + " and is not a " + valueType);
        }
        value = v;
    }

    public final void setColumnName(String columnName) {
        // EntityFilterAdapter.calcCursor pastes column names into SQL text, so a space is
        // rejected. A null name throws NullPointerException here.
        if (columnName.indexOf(" ") != -1) {
            throw new RuntimeException("A column should have a name and should not use space '" + columnName + "'");
        }
        this.columnName = columnName;
    }
}
