/*
 * Static pass-throughs: typeOf defers to ExpansionUtils, and compareInts uses Integer.compare,
 * which avoids the overflow of subtracting.
 */
package util;

/** The int helpers of the position classes. */
public final class IntUtils {
    private IntUtils() {
    }

    public static int typeOf(int kind) {
        return expansion.ExpansionUtils.typeOf(kind);
    }

    public static int compareInts(int a, int b) {
        return Integer.compare(a, b);
    }
}
