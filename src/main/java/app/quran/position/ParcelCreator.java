/*
 * Turns a Parcel back into one of this package's entities or positions, picking the class from a
 * type code fixed when the creator is built. Each entity class passes its own code when it sets up
 * its CREATOR; newArray and createFromParcel switch on that code. Position codes 19 to 24 go
 * through readPosition, which reads plain ints in a fixed order.
 */
package app.quran.position;

import android.os.Parcel;
import android.os.Parcelable;

import app.ui.entity.Entity;

/**
 * The Parcelable.Creator of the app's entities and positions, keyed by type: 0 Tag, 1 Tagged, 19 Bookmarked,
 * 20 ChapterPosition, 21 PagePosition, 22 PartPosition, 23 PhrasePosition, 24 QuarterPosition, 25 MarkTable,
 * 26 ContextTable, 27 NavEntry, 28 NavEntryLink, 29 Note. Entities read themselves with readFromParcel; a position
 * reads its kind index (kind - 1) and then its ints, in the order its writeToParcel writes them.
 */
public final class ParcelCreator implements Parcelable.Creator {

    /**
     * Fixed per creator; it selects the class built by both methods.
     */
    public final int type;

    public ParcelCreator(int type) {
        super();
        this.type = type;
    }

    @Override
    public final Object[] newArray(int size) {
        Object array;
        switch(this.type) {
            case 0: {
                array = new Tag[size];
                break;
            }
            case 19: array = new Bookmarked[size]; break;
            case 20: array = new ChapterPosition[size]; break;
            case 21: array = new PagePosition[size]; break;
            case 22: array = new PartPosition[size]; break;
            case 23: array = new PhrasePosition[size]; break;
            case 24: array = new QuarterPosition[size]; break;
            case 25: array = new MarkTable[size]; break;
            case 26: array = new ContextTable[size]; break;
            case 27: array = new NavEntry[size]; break;
            case 28: array = new NavEntryLink[size]; break;
            case 29: array = new Note[size]; break;
            default: {
                array = new Tagged[size];
                break;
            }
        }
        return ((Object[])array);
    }

    @Override
    public final Object createFromParcel(Parcel source) {
        // Position codes return before the entity switch, so that switch needs no cases for 19 to
        // 24.
        if (type >= 19 && type <= 24) {
            return readPosition(source);
        }
        Entity entity;
        // Each entity starts from its no-argument constructor, which builds its columns, and
        // readFromParcel then fills them; code 1 and unlisted codes reach the Tagged default.
        switch(this.type) {
            case 0: {
                entity = new Tag();
                entity.readFromParcel(source);
                break;
            }
            case 25: entity = new MarkTable(); entity.readFromParcel(source); break;
            case 26: entity = new ContextTable(); entity.readFromParcel(source); break;
            case 27: entity = new NavEntry(); entity.readFromParcel(source); break;
            case 28: entity = new NavEntryLink(); entity.readFromParcel(source); break;
            case 29: entity = new Note(); entity.readFromParcel(source); break;
            default: {
                entity = new Tagged();
                entity.readFromParcel(source);
                break;
            }
        }

        return entity;
    }

    private Position readPosition(Parcel in) {
        // The first int is the kind index; adding 1 turns a stored 2 into kind 3, which is set on
        // the position after its own ints are read.
        int kind = in.readInt() + 1;
        Position position;
        // The ints are read in the order given in the class comment; type 24 and any other value
        // reach the QuarterPosition default.
        switch (type) {
            case 19: {
                Bookmarked p = new Bookmarked();
                p.area = in.readInt();
                position = p;
                break;
            }
            case 20: {
                ChapterPosition p = new ChapterPosition();
                p.chapter = in.readInt();
                p.endChapter = in.readInt();
                position = p;
                break;
            }
            case 21: {
                PagePosition p = new PagePosition();
                p.page = in.readInt();
                p.subPage = in.readInt();
                position = p;
                break;
            }
            case 22: {
                PartPosition p = new PartPosition();
                p.part = in.readInt();
                p.endPart = in.readInt();
                position = p;
                break;
            }
            case 23: {
                PhrasePosition p = new PhrasePosition();
                p.chapter = in.readInt();
                p.verse = in.readInt();
                p.endChapter = in.readInt();
                p.endVerse = in.readInt();
                position = p;
                break;
            }
            default: {
                QuarterPosition p = new QuarterPosition();
                p.hizb = in.readInt();
                p.quarter = in.readInt();
                p.endHizb = in.readInt();
                p.endQuarter = in.readInt();
                position = p;
                break;
            }
        }
        // kind is applied after the switch, so every position branch shares this single
        // assignment.
        position.kind = kind;
        return position;
    }
}
