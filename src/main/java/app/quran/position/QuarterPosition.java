/*
 * Models one quarter of a hizb, or a run of quarters, as a Position. Its text form is the kind
 * letter, hizb and quarter, with end hizb and end quarter added for a run; an endHizb of -1 marks
 * a single quarter. Ordering packs each pair as hizb * 1000000 + quarter. Ayah matching reads the
 * book index from the PlaybackController singleton, so that index has to be in place before
 * compareWith runs.
 */
package app.quran.position;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.AppHelpers;

import expansion.ExpansionUtils;
import androidx.fragment.app.FragmentActivity;
import app.index.Ayah;
import app.index.ChapterIndex;
import app.reader.PlaybackController;
import util.IntUtils;

import com.welvetra.mquran.R;

import java.util.Locale;

public final class QuarterPosition extends Position {

    public int hizb;
    public int quarter;
    public int endHizb = -1;
    public int endQuarter = -1;

    public QuarterPosition() { super(5); }

    public QuarterPosition(String string) {
        kind = ExpansionUtils.toKind(string.substring(0, 1));
        String[] split = string.substring(1).split("_");
        hizb = Integer.parseInt(split[0]);
        quarter = Integer.parseInt(split[1]);
        if (split.length > 2) {
            endHizb = Integer.parseInt(split[2]);
            endQuarter = Integer.parseInt(split[3]);
        }
    }

    @Override
    public int compareTo(Object o) {
        Position that = (Position) o;

        int result = IntUtils.compareInts(this.kind, that.kind);
        if (result == 0) {
            QuarterPosition otherAyah = (QuarterPosition) that;

            int start1 = this.hizb * 1000000 + this.quarter;
            // Hizb 3 quarter 2 packs to 3000002. The run 3_2_4_1 ends at 4000001, so it sorts
            // after the single quarter 3_2.
            int end1 = endHizb == -1 ? start1 : (this.endHizb * 1000000 + this.endQuarter);

            int start2 = otherAyah.hizb * 1000000 + otherAyah.quarter;
            int end2 = otherAyah.endHizb == -1 ? start2 : (otherAyah.endHizb * 1000000 + otherAyah.endQuarter);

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
        int index = hizb - 1;
        String hizbName = index < 30 && index >= 0 ? AppHelpers.partNames[index] : "";
        // Hizb 3 quarter 2 gives "3-", the third part name, then " 2/4". A hizb outside 1 to 30
        // gets an empty name.
        return hizb +"-"+ hizbName +" "+ quarter +"/4";
    }

    @Override
    public int compareWith(Ayah ayah) {
        // The quarters' verse ranges {chapter, verse, endChapter, endVerse} come from the book
        // index; the ayah matches from the start of the first quarter to the end of the last.
        ChapterIndex index = PlaybackController.getInstance().quranData;
        int[] first = index.getQuarter(hizb, quarter);
        int[] last = endHizb == -1 ? first : index.getQuarter(endHizb, endQuarter);
        int start = first[0] * 1000000 + first[1];
        // The range starts at the first quarter's opening verse (entries 0 and 1) and ends at the
        // last quarter's closing verse (entries 2 and 3). Both ends are packed the same way as the
        // ayah.
        int end = last[2] * 1000000 + last[3];
        int position = ayah.verse * 1000000 + ayah.chapter;
        if (position < start) return -1;
        else if (position > end) return 1;
        else return 0;
    }

    @Override
    public int getRawResId(Resources res, FragmentActivity activity) {
        // Only the hizb number is used, so every quarter of hizb 3 resolves to the same raw name
        // "h03".
        return res.getIdentifier(String.format(Locale.ENGLISH, "h%02d", hizb), "raw",
                activity.getPackageName());
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append(ExpansionUtils.toLetter(kind)).append(hizb)
                .append("_").append(quarter);
        if (endHizb != -1) {
            builder.append("_").append(endHizb)
                    .append("_").append(endQuarter);
        }
    }

    @Override
    public String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.title_quarter);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The type value is written first, then the four range fields in declaration order, and
        // they must be read back in that order.
        out.writeInt(IntUtils.typeOf(kind));
        out.writeInt(hizb);
        out.writeInt(quarter);
        out.writeInt(endHizb);
        out.writeInt(endQuarter);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator(24);
}
