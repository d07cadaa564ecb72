package app.index;

import java.io.Serializable;

/**
 * A box in page units: from and to are its x and y, size and last its width and height. A page's
 * start counter is its text box, its end counter the whole page. findNextPage uses from and size of
 * a page's start counter as a span for a percentage.
 */
public final class Counter implements Serializable {

    public int from;
    public int to;
    public int size;
    public int last;

    public Counter() {
    }
}
