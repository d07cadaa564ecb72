/*
 * Models a chapter, or a run of chapters, as a Position. Its text form is the kind letter and the
 * start chapter, plus "_" and the end chapter for a run; the string constructor and appendTo read
 * and write that same form. compareTo orders by kind, then start, then end. compareWith tells
 * whether an ayah lies before, inside or after the run, and getRawResId looks up a per-chapter raw
 * resource.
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
 * A chapter, or a run of chapters. An endChapter of -1 means a single chapter; otherwise it is the
 * last chapter of the run.
 */
public final class ChapterPosition extends Position {

    public int chapter;
    public int endChapter = -1;

    public ChapterPosition() {
        super(3);
    }

    /**
     * A suffix of "5_7" gives chapter 5 and endChapter 7. A suffix of "5" leaves endChapter at -1.
     */
    public ChapterPosition(String string) {
        kind = ExpansionUtils.toKind(string.substring(0, 1));
        String[] split = string.substring(1).split("_");
        chapter = Integer.parseInt(split[0]);
        if (split.length > 1) {
            endChapter = Integer.parseInt(split[1]);
        }
    }

    @Override
    public int compareTo(Object o) {
        Position that = (Position) o;

        int result = IntUtils.compareInts(this.kind, that.kind);
        if (result == 0) {
            ChapterPosition otherChapterSection = (ChapterPosition) that;

            int start1 = this.chapter;
            // A single chapter is treated as the run [chapter, chapter]. So "5" sorts before
            // "5_7": the starts tie, and end 5 is less than 7.
            int end1 = this.endChapter == -1 ? start1 : this.endChapter;

            int start2 = otherChapterSection.chapter;
            int end2 = otherChapterSection.endChapter == -1 ? start2 : otherChapterSection.endChapter;

            if (start1 > start2 || (start1 == start2 && end1 > end2)) {
                result = 1;
            } else if (start1 < start2 || end1 < end2) {
                result = -1;
            } else {
                // Identical ranges fall back to the hash-code difference, so separate objects
                // covering the same chapters rarely compare as 0.
                result = this.hashCode() - otherChapterSection.hashCode();
            }
        }
        return result;
    }

    @Override
    public String label() {
        int index = chapter - 1;
        // Only chapters 1 to 114 get a name from the table. Any other number, such as 0, yields
        // "0-" with an empty name.
        String chapterName = index < 114 && index >= 0 ? AppHelpers.chapterNames[index] : "";
        return chapter +"-"+ chapterName;
    }

    @Override
    public int compareWith(Ayah ayah) {
        int start = chapter;
        // The ayah matches, giving 0, when its chapter (Ayah.verse) lies in [chapter, end] inclusive.
        int end = endChapter == -1 ? chapter : endChapter;
        int position = ayah.verse;
        if (position < start) return -1;
        else if (position > end) return 1;
        else return 0;
    }

    @Override
    public int getRawResId(Resources res, FragmentActivity activity) {
        // Chapter 7 gives the name "s007". getIdentifier returns 0 when no raw resource has that
        // name.
        return res.getIdentifier(String.format(Locale.ENGLISH, "s%03d", chapter), "raw",
                activity.getPackageName());
    }

    @Override
    public void appendTo(StringBuilder builder) {
        builder.append(ExpansionUtils.toLetter(kind)).append(chapter);
        if (endChapter != -1)
            builder.append("_").append(endChapter);
    }

    @Override
    public String getTitle(FragmentActivity activity) {
        return activity.getString(R.string.title_chapter);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The type value goes first, then chapter and endChapter in this order, and the reading
        // side must take them back in the same order.
        out.writeInt(IntUtils.typeOf(kind));
        out.writeInt(chapter);
        out.writeInt(endChapter);
    }

    public static final Parcelable.Creator CREATOR = new ParcelCreator(20);
}
