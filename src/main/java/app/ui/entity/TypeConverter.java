/*
 * Static helpers that move values between the types columns declare and their display forms.
 * convert coerces a raw value into a target class: enum constants are matched by toString, numeric
 * wrappers and BigDecimal are built from other Number types, and Time is built from Date. Values
 * it cannot coerce come back unchanged, except that an enum with no match gives null. getFormat
 * picks a java.text Format for a value type and locale and caches it per thread.
 */
package app.ui.entity;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.DateFormat;
import java.text.Format;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Type converters
 * to convert objects from a type to another
 */

public abstract class TypeConverter {


    /**
     * There is one map per thread because DateFormat instances keep mutable state. Keys combine
     * the locale's hash code and the class name.
     */
    public static final ThreadLocal<Map<String, Format>> formatCache = new ThreadLocal<Map<String, Format>>();

    public static Object convert(Class valueType, Object value) {
        Object result = value;
        if (value == null) {
            return null;
        }
        // Each constant's toString is compared with the value, so only an equal String matches. No
        // match yields null.
        if (valueType.isEnum()) {
            result = null;
            Object[] consts = valueType.getEnumConstants();
            for (Object anEnum : consts) {
                if (anEnum.toString().equals(value)) {
                    result = anEnum;
                    break;
                }
            }
        } else if (BigDecimal.class.isAssignableFrom(valueType)) {
            if (value instanceof BigDecimal) {
                result = value;
            } else if (value instanceof Double) {
                // The Double is converted exactly, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625. Number types not
                // listed here, such as Short, come back unchanged.
                result = new BigDecimal(((Double) value).doubleValue());
            } else if (value instanceof Integer) {
                result = new BigDecimal(((Integer) value).intValue());
            } else if (value instanceof Float) {
                result = new BigDecimal(((Float) value).floatValue());
            } else if (value instanceof Long) {
                result = new BigDecimal(((Long) value).longValue());
            }
        } else if (Double.class.isAssignableFrom(valueType)) {
            if (value instanceof Double) {
                result = value;
            } else if (value instanceof Number) {
                result = new Double(((Number) value).doubleValue());
            }
        } else if (Float.class.isAssignableFrom(valueType)) {
            if (value instanceof Float) {
                result = value;
            } else if (value instanceof Number) {
                result = new Float(((Number) value).floatValue());
            }
        } else if (Integer.class.isAssignableFrom(valueType)) {
            if (value instanceof Integer) {
                result = value;
            } else if (value instanceof Number) {
                // intValue keeps only the low 32 bits, so Long 4294967297 becomes 1.
                result = new Integer(((Number) value).intValue());
            }
        } else if (Long.class.isAssignableFrom(valueType)) {
            if (value instanceof Long) {
                result = value;
            } else if (value instanceof Number) {
                result = new Long(((Number) value).longValue());
            }
        } else if (Time.class.isAssignableFrom(valueType)) {
            if (value instanceof Time) {
                result = value;
            } else if (value instanceof Date) {
                result = new Time(((Date) value).getTime());
            }
        } else if (Integer.TYPE.isAssignableFrom(valueType)) {
            if (value instanceof Integer) {
                result = ((Integer) value).intValue();
            } else if (value instanceof Long) {
                result = ((Long) value).intValue();
            } else if (value instanceof Number) {
                result = ((Number) value).intValue();
            }
        }

        return result;
    }

    public static Format getFormat(Class valueType, Locale locale) {
        Map<String, Format> mcache = formatCache.get();
        if (mcache == null) {
            mcache = new HashMap<String, Format>();
            formatCache.set(mcache);
        }

        final String key = locale.hashCode() + ".." + valueType.getName();

        Format f = mcache.get(key);
        if (f != null) {
            return f;
        }

        final int style = DateFormat.SHORT;
        if (Boolean.class.isAssignableFrom(valueType)) {
            f = new BooleanFormat();
        } else if (java.sql.Timestamp.class.isAssignableFrom(valueType)) {
            f = DateFormat.getDateTimeInstance(style, style, locale);
        } else if (java.sql.Time.class.isAssignableFrom(valueType)) {
            f = DateFormat.getTimeInstance(style, locale);
        } else if (java.util.Date.class.isAssignableFrom(valueType)) {
            f = DateFormat.getDateInstance(style, locale);
        } else if (BigDecimal.class.isAssignableFrom(valueType)) {
            f = new LocalizedNumberFormat(locale);
        } else if (Double.class.isAssignableFrom(valueType)) {
            f = new LocalizedNumberFormat(locale);
        } else if (Float.class.isAssignableFrom(valueType)) {
            f = new LocalizedNumberFormat(locale);
        } else if (Integer.class.isAssignableFrom(valueType) || Long.class.isAssignableFrom(valueType)
                || int.class.isAssignableFrom(valueType) || long.class.isAssignableFrom(valueType)
                || double.class.isAssignableFrom(valueType) || float.class.isAssignableFrom(valueType)) {
            f = new LocalizedNumberFormat(locale);
        }

        // Types with no format return null without being cached, so they are looked up again on
        // every call.
        if (f == null) {
            return null;
        }

        // Later callers on this thread with the same key share this cached instance.
        mcache.put(key, f);

        return f;
    }

}
