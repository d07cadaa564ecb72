/*
 * Models a page, or a run of pages ending at subPage, as a Position. Its text form is the kind
 * letter and the page, plus "_" and subPage for a run, and the string constructor reads that form
 * back. Ordering, ayah matching and parceling all treat a subPage of -1 as a single page. No raw
 * resource is tied to pages, so getRawResId gives 0.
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

public final class PagePosition extends Position {

    public int page;
    public int subPage = -1;

    public PagePosition() {
        super(1);
    }

    /**
     * After the kind letter, "12" gives page 12 alone and "12_15" gives pages 12 through 15.
     */
    public PagePosition(String string) {
        kind = ExpansionUtils.toKind(string.substring(0, 1));
        String[] split = string.substring(1).split("_");
        page = Integer.parseInt(split[0]);
        if (split.length > 1)
            subPage = Integer.parseInt(split[1]);
    }

    @Override
    public int compareTo(Object o) {
        Position that = (Position) o;

        int result = IntUtils.compareInts(this.kind, that.kind);
        if (result == 0) {
            PagePosition otherPage = (PagePosition) that;

            int start1 = this.page;
            // With subPage at -1 the end equals the start, so page 12 sorts before the run 12_15.
            int end1 = this.subPage == -1 ? start1 : this.subPage;

            int start2 = otherPage.page;
            int end2 = otherPage.subPage == -1 ? start2 : otherPage.subPage;

            if (start1 > start2 || (start1 == start2 && end1 > end2)) {
                result = 1;
            } else if (start1 < start2 || end1 < end2) {
                result = -1;
            } else {
                result = this.hashCode() - otherPage.hashCode();
            }
        }
        return result;
    }

    @Override
    public String label() {
        return "Page "+ page;
    }

    @Override
    public int compareWith(Ayah ayah) {
        int start = page;
        // For the run 12_15, an ayah on page 14 gives 0, one on page 11 gives -1 and one on page
        // 16 gives 1.
        int end = subPage == -1 ? page : subPage;
        // The number of the ayah's page is tested against [page, end] inclusive.
        int position = ayah.page.number;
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
        builder.append(ExpansionUtils.toLetter(kind)).append(page);
        if (subPage != -1)
            builder.append("_").append(subPage);
    }

    @Override
    public String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.title_page);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The type value is written first, then page and subPage, and they must be read back in
        // this order.
        out.writeInt(IntUtils.typeOf(kind));
        out.writeInt(page);
        out.writeInt(subPage);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator(21);
}
