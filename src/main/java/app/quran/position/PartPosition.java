/*
 * Models a part, or a run of parts, as a Position, in the same way as ChapterPosition. It uses the
 * same text form with "_" before a run's end, the same start-then-end ordering and an inclusive
 * range test in compareWith. Labels come from the 30-entry part name table, and the raw resource
 * name is built from the part number.
 */
package app.quran.position;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.media.AppHelpers;

import expansion.ExpansionUtils;
import androidx.fragment.app.FragmentActivity;
import app.index.Ayah;
import util.IntUtils;

import com.welvetra.mquran.R;

import java.util.Locale;

/**
 * A part, or a run of parts. An endPart of -1 means a single part; otherwise it is the last part of
 * the run.
 */
public final class PartPosition extends Position {

    public int part;
    public int endPart = -1;

    public PartPosition() {
        super(4);
    }

    /**
     * A suffix of "3_4" gives part 3 and endPart 4. A suffix of "3" leaves endPart at -1.
     */
    public PartPosition(String string) {
        kind = ExpansionUtils.toKind(string.substring(0, 1));
        String[] split = string.substring(1).split("_");
        part = Integer.parseInt(split[0]);
        if (split.length > 1)
            endPart = Integer.parseInt(split[1]);
    }

    @Override
    public int compareTo(Object o) {
        Position that = (Position) o;
        
        int result = IntUtils.compareInts(this.kind, that.kind);
        if (result == 0) {
            PartPosition otherPartSection = (PartPosition) that;
            
            int start1 = this.part;
            // A lone part is treated as the range [part, part]. Parts 3 and 3_4 tie on start, and
            // 3 sorts first because 3 is less than 4.
            int end1 = this.endPart == -1 ? start1 : this.endPart;
            
            int start2 = otherPartSection.part;
            int end2 = otherPartSection.endPart == -1 ? start2 : otherPartSection.endPart;
            
            if (start1 > start2 || (start1 == start2 && end1 > end2)) {
                result = 1;
            } else if (start1 < start2 || end1 < end2) {
                result = -1;
            } else {
                result = this.hashCode() - otherPartSection.hashCode();
            }
        }
        return result;
    }

    @Override
    public String label() {
        int index = part - 1;
        // Only parts 1 to 30 get a name. Part 31 gives "31-" with nothing after the dash.
        String partName = index < 30 && index >= 0 ? AppHelpers.partNames[index] : "";
        return part +"-"+ partName;
    }

    @Override
    public int compareWith(Ayah ayah) {
        int start = part;
        int end = endPart == -1 ? part : endPart;
        // The part of the ayah's page (its sortKey) is tested against [part, end] inclusive.
        int position = ayah.page.sortKey;
        // For the run 3_4, a page whose sortKey is 2 gives -1, a sortKey of 3 or 4 gives 0, and 5
        // gives 1.
        if (position < start) return -1;
        else if (position > end) return 1;
        else return 0;
    }

    @Override
    public int getRawResId(Resources res, FragmentActivity activity) {
        // Part 3 looks up the raw name "h03". A name with no matching resource makes getIdentifier
        // return 0.
        return res.getIdentifier(String.format(Locale.ENGLISH, "h%02d", part), "raw",
                activity.getPackageName());
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append(ExpansionUtils.toLetter(kind)).append(part);
        if (endPart != -1)
            builder.append("_").append(endPart);
    }

    @Override
    public String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.title_part);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The type value is written first, then part and endPart, and they must be read back in
        // this order.
        out.writeInt(IntUtils.typeOf(kind));
        out.writeInt(part);
        out.writeInt(endPart);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator(22);
}
