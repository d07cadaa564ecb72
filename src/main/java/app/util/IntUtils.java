/*
 * Maps 1-based int codes to the 0-based case numbers their switches use, or builds the list of
 * codes.
 */
package app.util;

/** Codes of small int enums turned into the 0-based case numbers their switches use. */
public final class IntUtils {
    private IntUtils() {
    }

    /** Toast type 1 error, 2 warning, 3 info, 4 success to its case 0..3. */
    public static int ordinal(int type) {
        // Type 1 gives case 0, type 4 gives case 3.
        return type - 1;
    }

    /** Player status code to its case number (status 2, ready, is case 1). */
    public static int ordinalOf(int status) {
        return status - 1;
    }

    /** The codes 1..count, indexed by their ordinal (Ayah entry types). */
    public static int[] values(int count) {
        // values(3) gives {1, 2, 3}; 0 gives an empty array and a negative count throws
        // NegativeArraySizeException.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }

    /** Position kind to its case number. */
    public static int indexOf(int kind) {
        // The same kind - 1 mapping as Position.parse, for example kind 3 gives 2.
        return expansion.ExpansionUtils.typeOf(kind);
    }

    /** Position kind to its case number. */
    public static int kindIndex(int kind) {
        return expansion.ExpansionUtils.typeOf(kind);
    }
}
