/*
 * Helpers of the media code: a readable name for a source type code, and two null checks.
 */
package app.util;

import java.util.Objects;

/** Media source type names for the logs, and the null checks left in the code. */
public final class ExpansionUtils {
    private ExpansionUtils() {
    }

    /** 2 = a reciter app's provider, 4 = the Play Store entry. */
    public static String typeName(int type) {
        switch (type) {
            case 2:
                return "PROVIDER";
            case 4:
                return "PLAYSTORE";
            default:
                // An unknown code still gets a name, for example 7 gives "TYPE7".
                return "TYPE" + type;
        }
    }

    public static void checkNotNull(Object value) {
        // Objects.requireNonNull throws NullPointerException on null and returns nothing useful
        // here.
        Objects.requireNonNull(value);
    }

    public static void prepare(Object value) {
        Objects.requireNonNull(value);
    }
}
