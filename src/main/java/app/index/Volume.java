/*
 * One parsed volume, holding its pages in stream order. findPage scans every entry and returns the
 * page of the first one whose verse and chapter fields equal the given chapter and verse. It does
 * not map verse 0, so callers turn it into 1 first. Volumes sort by order.
 */
package app.index;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public final class Volume implements Comparable, Serializable {

    public int order;
    public final ArrayList pages = new ArrayList();

    public final Page findPage(int chapter, int verse) {
        for (Page page : (ArrayList<Page>) this.pages) {
            Iterator iterator = page.sections.iterator();
            while (iterator.hasNext()) {
                Section section = (Section) iterator.next();
                for (Ayah entry : (ArrayList<Ayah>) section.entries) {
                    if (entry.verse == chapter && entry.chapter == verse) {
                        return page;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final int compareTo(Object o) {
        Volume index = (Volume) o;
        int result = ((Integer) this.order).compareTo(index.order);
        if (result == 0) {
            result = this.hashCode() - index.hashCode();
        }
        return result;
    }
}
