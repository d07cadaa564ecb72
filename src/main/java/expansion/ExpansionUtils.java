/*
 * Converts position kinds to and from their one-letter codes and to 0-based indexes, and closes a
 * database helper.
 */
package expansion;

import android.database.sqlite.SQLiteOpenHelper;

/**
 * Position kinds: 1 page, 2 phrase, 3 chapter, 4 part, 5 quarter, 6 bookmark (0 = none). A position's text is its
 * kind letter followed by its numbers; the letters below are the ones every data file uses.
 */
public final class ExpansionUtils {
    /** Letter of kind k at index k - 1. */
    private static final String LETTERS = "GVCJQB";

    private ExpansionUtils() {
    }

    /** Kind of a position letter, 0 for an unknown letter. */
    public static int toKind(String letter) {
        // Only a single upper-case letter can match; "x", "" or a two-letter text give index -1
        // and so kind 0.
        int index = letter.length() == 1 ? LETTERS.indexOf(letter.charAt(0)) : -1;
        return index + 1;
    }

    public static String toLetter(int kind) {
        // Kind 3 takes substring(2, 3), the third letter; kind 0 or above 6 is out of range and
        // throws.
        return LETTERS.substring(kind - 1, kind);
    }

    /** Index of a kind (kind - 1): the case of Position.parse's switch and the parcel code. */
    public static int typeOf(int kind) {
        return kind - 1;
    }

    /** Closes the entity's database helper so the next use reopens it; no helper, nothing to do. */
    public static void clear(SQLiteOpenHelper helper) {
        if (helper != null) {
            helper.close();
        }
    }
}
