package app.iter;

import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Each iterator() call registers its iterator as a weak key, so the map drops it once no caller
 * holds it.
 */
public class TrackedIterable
        implements Iterable {
    public final WeakHashMap iterators;

    public TrackedIterable() {
        this.iterators = new WeakHashMap();
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof TrackedIterable) {
            TrackedIterable that = (TrackedIterable) object;
            // Holds no entries, so any two are equal; the iterators are still registered
            iterator();
            that.iterator();
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Constant 0 keeps hashCode consistent with equals, which treats all instances as equal.
        iterator();
        return 0;
    }

    @Override
    public final Iterator iterator() {
        // The map is always empty, so its iterator is the one that never yields.
        NoopIterator iterator = new NoopIterator(this);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public final String toString() {
        iterator();
        return "[]";
    }
}
