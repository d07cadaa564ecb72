package app.index;

import app.quran.position.Tag;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public final class Ayah implements Comparable, Serializable {

    /** The sura (chapter) number: read first from the volume stream, passed first to every lookup. */
    public Integer verse;
    /** The aya (verse) number within the sura; 0 is the bismillah. */
    public Integer chapter;
    public Page page;
    /**
     * previous and next are not serialized. loadVolume relinks them after reading.
     */
    public transient Ayah previous;
    public transient Ayah next;
    public int sortOrder;
    public int type;

    public int pageIndex;
    public transient Tag tag;
    public transient Set tagSet;
    public transient Collection tagList;
    public Collection notes;

    public Ayah() {
        // chapter and verse stay 0 until read from the stream.
        this.chapter = verse = 0;
    }

    @Override
    public final int compareTo(Object o) {
        Ayah entry = (Ayah) o;
        int result = ((Integer) this.sortOrder).compareTo(entry.sortOrder);
        if (result == 0) {
            // On equal sortOrder the arguments are swapped, so pageIndex sorts descending.
            result = ((Integer) entry.pageIndex).compareTo(this.pageIndex);
        }
        return result;
    }

    @Override
    public final String toString() {
        return "SEP:" + this.page + " " + this.verse + "/" + this.chapter;
    }
}
