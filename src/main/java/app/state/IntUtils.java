/*
 * Only forwards to app.util.IntUtils.ordinalOf; the private constructor prevents instances.
 */
package app.state;

/** Player status code to its case number (see app.util.IntUtils.ordinalOf). */
public final class IntUtils {
    private IntUtils() {
    }

    public static int lookup(int status) {
        return app.util.IntUtils.ordinalOf(status);
    }
}
