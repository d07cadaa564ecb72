/*
 * Models a single verse, or a span of verses, as a Position. Its text form is the kind letter,
 * chapter and verse, with end chapter and end verse added for a span; an endChapter of -1 marks a
 * single verse. Comparisons pack each chapter and verse into one int as chapter * 1000000 + verse,
 * so both ordering and ayah matching reduce to integer range checks.
 */
package app.quran.position;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import expansion.ExpansionUtils;
import androidx.fragment.app.FragmentActivity;
import app.index.Ayah;
import util.IntUtils;

import com.welvetra.mquran.R;

public final class PhrasePosition extends Position {

    public int chapter;
    public int verse;
    public int endChapter = -1;
    public int endVerse = -1;

    public PhrasePosition() {
        super(2);
    }

    public PhrasePosition(String string) {
        kind = ExpansionUtils.toKind(string.substring(0, 1));
        String[] split = string.substring(1).split("_");
        chapter = Integer.parseInt(split[0]);
        // The verse is required. A suffix with only one number throws
        // ArrayIndexOutOfBoundsException, and a span needs all four numbers.
        verse = Integer.parseInt(split[1]);
        if (split.length > 2) {
            endChapter = Integer.parseInt(split[2]);
            endVerse = Integer.parseInt(split[3]);
        }
    }

    @Override
    public int compareTo(Object o) {
        Position that = (Position) o;

        int result = IntUtils.compareInts(this.kind, that.kind);
        if (result == 0) {
            PhrasePosition otherAyah = (PhrasePosition) that;

            // Verse 2:255 packs to 2000255, and the span 2_255_3_10 ends at 3000010. This packing
            // keeps the order correct as long as verse numbers stay below 1000000.
            int start1 = this.chapter * 1000000 + this.verse;
            int end1 = endChapter == -1 ? start1 : (this.endChapter * 1000000 + this.endVerse);

            int start2 = otherAyah.chapter * 1000000 + otherAyah.verse;
            int end2 = otherAyah.endChapter == -1 ? start2 : (otherAyah.endChapter * 1000000 + otherAyah.endVerse);

            if (start1 > start2 || (start1 == start2 && end1 > end2)) {
                result = 1;
            } else if (start1 < start2 || end1 < end2) {
                result = -1;
            } else {
                result = this.hashCode() - otherAyah.hashCode();
            }
        }
        return result;
    }

    @Override
    public String label() {
        return chapter +"-"+ verse;
    }

    @Override
    public int compareWith(Ayah ayah) {
        // Uses the same packing (Ayah.verse holds the chapter). The ayah matches, giving 0, when
        // its key lies in [start, end] inclusive.
        int start = chapter * 1000000 + verse;
        int end = endChapter == -1 ? start : (this.endChapter * 1000000 + this.endVerse);
        // For the span 2_255_3_10, an ayah whose verse field is 2 and chapter field is 300 packs
        // to 2000300 and gives 0.
        int position = ayah.verse * 1000000 + ayah.chapter;
        if (position < start) return -1;
        else if (position > end) return 1;
        else return 0;
    }

    @Override
    public int getRawResId(Resources res, FragmentActivity activity) {
        return 0;
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append(ExpansionUtils.toLetter(kind)).append(chapter)
                .append("_").append(verse);
        // Only endChapter is checked, so endVerse is written only when a span end exists.
        if (endChapter != -1) {
            builder.append("_").append(endChapter)
                    .append("_").append(endVerse);
        }
    }

    @Override
    public String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.title_phrase);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(IntUtils.typeOf(kind));
        out.writeInt(chapter);
        out.writeInt(verse);
        out.writeInt(endChapter);
        out.writeInt(endVerse);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator(23);
}
