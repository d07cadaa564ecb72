/*
 * Represents a bookmarked area as a Position. It parses from and writes to the kind letter
 * followed by a number, sorts by kind and then by area, and matches an ayah when the ayah's
 * chapter equals the area. It has no raw audio resource, so getRawResId always gives 0.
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

public final class Bookmarked extends Position {

    public int area;

    public Bookmarked() {
        super(6);
    }

    /**
     * The first character becomes the kind and everything after it is parsed as the area. A
     * non-numeric tail throws NumberFormatException, and an empty string throws
     * StringIndexOutOfBoundsException.
     */
    public Bookmarked(String string) {
        kind = ExpansionUtils.toKind(string.substring(0, 1));
        area = Integer.parseInt(string.substring(1));
    }

    @Override
    public int compareTo(Object o) {
        Position that = (Position) o;

        int result = IntUtils.compareInts(this.kind, that.kind);
        if (result == 0) {
            Bookmarked otherBookmark = (Bookmarked) that;
            if (this.area > otherBookmark.area) return 1;
            else if (this.area < otherBookmark.area) return -1;
            else result = this.hashCode() - otherBookmark.hashCode();
        }
        return result;
    }

    @Override
    public String label() {
        return "Area "+ area;
    }

    @Override
    public int compareWith(Ayah ayah) {
        // The area is tested against the ayah's chapter number (Ayah.verse).
        if (ayah.verse < area) return -1;
        else if (ayah.verse > area) return 1;
        else return 0;
    }

    @Override
    public int getRawResId(Resources res, FragmentActivity activity) {
        return 0;
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append(ExpansionUtils.toLetter(kind)).append(area);
    }

    @Override
    public String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.title_bookmark);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator(19);

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeInt(IntUtils.typeOf(kind));
        out.writeInt(area);
    }
}
