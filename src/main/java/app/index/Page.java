/*
 * One page of a volume, whose sections hold the entries that ChapterIndex.loadVolume reads;
 * lineCount and the start counter feed findNextPage's choice of page. Lookups walk the sections
 * and their entries in list order and return the first hit or null. Pages sort by sortKey, then by
 * index.
 */
package app.index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class Page implements Comparable, Serializable {

    public String name;
    public int number;
    public int index;
    public Integer sortKey;
    public Counter start;
    public final ArrayList sections;
    public int lineCount;
    public Counter end;
    public Collection extras;

    public Page() {
        this.start = new Counter();
        this.sections = new ArrayList();
        // 13 holds only until loadVolume overwrites it with the stored count.
        this.lineCount = 13;
        this.end = new Counter();
    }

    public final Ayah firstEntry() {
        Iterator iterator = this.sections.iterator();
        while (iterator.hasNext()) {
            Section section = (Section) iterator.next();
            for (Ayah pair : (ArrayList<Ayah>) section.entries) {
                // Only entries of type 1 count; a page whose entries all have another type returns
                // null.
                if (pair.type != 1) continue;
                return pair;
            }
        }
        return null;
    }

    public final Integer getIndex() {
        return this.index;
    }

    public final Ayah findEntry(int chapter, int verse) {
        Iterator iterator = this.sections.iterator();
        while (iterator.hasNext()) {
            Section s = (Section) iterator.next();
            for (Ayah pair : (ArrayList<Ayah>) s.entries) {
                // Returns the first match in section order, or null when absent. Ayah.verse holds the
                // chapter, Ayah.chapter the verse.
                if (pair.verse != chapter || pair.chapter != verse) continue;
                return pair;
            }
        }
        return null;
    }

    @Override
    public final int compareTo(Object o) {
        Page page = (Page) o;
        int result = this.sortKey.compareTo(page.sortKey);
        if (result == 0) {
            result = this.getIndex().compareTo(page.getIndex());
        }
        return result;
    }
}
