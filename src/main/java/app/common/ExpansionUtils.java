/*
 * Only forwards to app.util.ExpansionUtils.checkNotNull; the private constructor keeps the class
 * from being instantiated.
 */
package app.common;

/** Null check of a media source (see app.util.ExpansionUtils.checkNotNull). */
public final class ExpansionUtils {
    private ExpansionUtils() {
    }

    public static void checkSource(Object source) {
        app.util.ExpansionUtils.checkNotNull(source);
    }
}
