/*
 * Access-ordered LinkedHashMap that drops its least recently used entry once more than three are
 * stored; ChapterIndex uses it to cache volumes.
 */
package app.index;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {

    public final int capacity = 3;

    public LruMap() {
        // The true flag orders entries by access, so each get moves an entry to the newest end and
        // protects it from eviction.
        super(4, 1.0f, true);
    }

    @Override
    public final boolean removeEldestEntry(Map.Entry entry) {
        return this.size() > this.capacity;
    }
}
