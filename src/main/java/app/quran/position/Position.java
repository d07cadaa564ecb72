/*
 * Forms the base of every position kind. It holds the kind number and declares what each subclass
 * supplies: a label, ayah matching, raw resource lookup and a text form. parse reads the first
 * character of a text form to pick the subclass and hands it the whole string. toText and toString
 * both render through appendTo, so parse reads back what they write. Static factories build phrase
 * and quarter positions directly.
 */
package app.quran.position;

import android.content.res.Resources;
import android.os.Parcelable;

import expansion.ExpansionUtils;
import androidx.fragment.app.FragmentActivity;
import app.index.Ayah;
import util.IntUtils;

public abstract class Position implements Parcelable, Comparable {
    
    /** the kind of this position */
    public int kind;

    public Position() {
    }

    public Position(int kind) {
        this.kind = kind;
    }

    public abstract String label();

    public abstract int compareWith(Ayah ayah);

    public abstract int getRawResId(Resources res, FragmentActivity activity);

    public abstract void appendTo(StringBuilder builder);

    public abstract String getTitle(FragmentActivity activity);

    public static Position parse(String string) {
        if (string == null)
            return null;

        // A first character that toKind maps to 0 ends parsing with null. An empty string throws
        // StringIndexOutOfBoundsException before that check is reached.
        int kind = ExpansionUtils.toKind(string.substring(0, 1));
        if (kind == 0)
            return null;

        Position position;
        // Each case passes the full string, letter included, because every subclass constructor
        // repeats the kind lookup on the first character.
        switch (IntUtils.typeOf(kind)) {
            case 0: position = new PagePosition(string); break;
            case 1: position = new PhrasePosition(string); break;
            case 2: position = new ChapterPosition(string); break;
            case 3: position = new PartPosition(string); break;
            case 4: position = new QuarterPosition(string); break;
            case 5: position = new Bookmarked(string); break;
            default: position = null; break;
        }
        return position;
    }

    /** @return a compact representation of this position */
    public final String toText() {
        StringBuilder result = new StringBuilder();
        appendTo(result);
        return result.toString();
    }

    @Override
    public final String toString() {
        // This returns the same text as toText, so concatenating a position into a string yields
        // its compact form.
        StringBuilder result = new StringBuilder();
        appendTo(result);
        return result.toString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static PhrasePosition ofVerse(int chapter, int verse) {
        PhrasePosition phrasePosition = new PhrasePosition();
        phrasePosition.chapter = chapter;
        phrasePosition.verse = verse;
        return phrasePosition;
    }

    /**
     * The arguments are stored exactly as given; nothing checks that the end comes after the
     * start.
     */
    public static PhrasePosition ofVerseRange(int chapter, int verse, int endChapter, int endVerse) {
        PhrasePosition phrasePosition = new PhrasePosition();
        phrasePosition.chapter = chapter;
        phrasePosition.verse = verse;
        phrasePosition.endChapter = endChapter;
        phrasePosition.endVerse = endVerse;
        return phrasePosition;
    }

    public static QuarterPosition ofQuarter(int hizb, int quarter) {
        QuarterPosition position = new QuarterPosition();
        position.hizb = hizb;
        position.quarter = quarter;
        return position;
    }
}
