package app.index;

import java.io.Serializable;

/**
 * findNextPage uses from and size of a page's start counter as a span for a percentage.
 */
public final class Counter implements Serializable {

    public int from;
    public int to;
    public int size;
    public int last;

    public Counter() {
    }
}
