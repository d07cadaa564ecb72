/*
 * Groups a page's entries in stream order; sections compare by their order number alone, so two
 * with the same number sort as equal.
 */
package app.index;

import java.io.Serializable;
import java.util.ArrayList;

public final class Section implements Comparable, Serializable {

    public int order;
    public final ArrayList entries = new ArrayList();

    @Override
    public final int compareTo(Object o) {
        Section section = (Section) o;
        return ((Integer) this.order).compareTo(section.order);
    }
}
