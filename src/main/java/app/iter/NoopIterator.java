/*
 * Iterates over nothing: hasNext is always false, and next returns null instead of throwing,
 * clearing the first flag on its first call. It keeps a reference to its owning TrackedIterable.
 */
package app.iter;

import java.util.Iterator;

public final class NoopIterator
        implements Iterator {
    public final TrackedIterable owner;
    public boolean first;

    public NoopIterator(TrackedIterable owner) {
        this.owner = owner;
        this.first = true;
    }

    @Override
    public final boolean hasNext() {
        return false;
    }

    @Override
    public final Object next() {
        if (this.first) {
            this.first = false;
        }
        return null;
    }
}
