/*
 * Maps chapter and verse positions to pages, volumes and quarter divisions of a paginated text.
 * Volumes are parsed lazily from expansion storage streams named c01, c02 and so on into Page,
 * Section and Ayah objects, with every entry linked to its neighbours, and up to three are kept in
 * an LRU cache. Lookups scan ranges or quarters with matchesRange and turn a range's index into a
 * volume number. Verse 0 is treated as verse 1 throughout.
 */
package app.index;

import app.expansion.ExpansionStorage;
import app.util.IntUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public final class ChapterIndex implements Serializable {

    /** Fixed, so the index shipped in the sample data stays readable when this class changes. */
    private static final long serialVersionUID = 1L;

    public static boolean enabled;

    /**
     * Indexed by global page index; each value is the volume number given to loadVolume, so
     * starts[k] names the stream that holds page k.
     */
    public int[] starts;
    /**
     * Indexed like starts: the 1-based position of global page k in its volume's page list, hence
     * the minus one in getPageAt.
     */
    public int[] pageOffsets;
    /**
     * Each row is start chapter, start verse, end chapter, end verse as read by matchesRange; row
     * i covers volume i + 1.
     */
    public int[][] ranges;
    public int[][][] quarters;
    /**
     * Transient, so it is null after deserialization; loadVolume creates it on first use.
     */
    public transient LruMap cache;

    // Positions are compared as chapter * 1000000 + verse; verse 0 counts as verse 1.
    public static boolean matchesRange(int chapter, int verse, int[] range) {
        int v = verse == 0 ? 1 : verse;
        int startKey = range[0] * 1000000 + range[1];
        int endKey = range[2] * 1000000 + range[3];
        // Example: range {2, 1, 2, 141} spans keys 2000001 to 2000141, so chapter 2 verse 0
        // becomes 2000001 and matches, while chapter 3 verse 1 (3000001) does not. Keys keep their
        // order only while verses stay below 1000000.
        int key = chapter * 1000000 + v;
        return key >= startKey && key <= endKey;
    }

    public final int[] getQuarter(int chapter, int quarter) {
        // The quarter is 1-based, like locate's second value, so for locate's result p,
        // getQuarter(p[0], p[1]) returns the range that matched.
        return this.quarters[chapter][quarter - 1];
    }

    public final Page getPageAt(int globalIndex, ExpansionStorage storage) throws IOException, ClassNotFoundException {
        Volume volume = this.loadVolumeAt(globalIndex, storage);
        if (volume == null) return null;
        return globalIndex >= 0 && globalIndex < this.pageOffsets.length ? (Page) volume.pages.get(this.pageOffsets[globalIndex] - 1) : null;
    }

    public final Page findPage(int chapter, int verse, ExpansionStorage storage) throws IOException, ClassNotFoundException {
        int v = verse == 0 ? 1 : verse;
        // Ranges are tried in order and the first volume that holds the position wins; when no
        // volume has it, the result is null.
        for (int i = 0; i < this.ranges.length; ++i) {
            if (!ChapterIndex.matchesRange(chapter, v, this.ranges[i])) continue;
            Volume volume = this.loadVolume(i + 1, storage);
            Page page = volume.findPage(chapter, v);
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    public final Page findNextPage(int chapter, int verse, ExpansionStorage storage) throws IOException, ClassNotFoundException {
        int v = verse == 0 ? 1 : verse;
        for (int i = 0; i < this.ranges.length; ++i) {
            if (!ChapterIndex.matchesRange(chapter, v, this.ranges[i])) continue;
            Volume volume = this.loadVolume(i + 1, storage);
            Page page = volume.findPage(chapter, v);
            if (page == null) continue;
            Ayah entry = page.findEntry(chapter, v);
            // Steps back to the previous entry's page when that entry is not near its page's end:
            // either sortOrder + 1 is below its page's lineCount, or its pageIndex lies more than
            // 5% into the start counter's span. Example: from 100, size 800 and pageIndex 150 give
            // 50 * 100 / 800 = 6, above 5, so the previous page is used; integer division makes
            // 5.9% count as 5. If the previous entry is on the same page, the result does not
            // change.
            if (entry.previous != null &&
                    (entry.previous.sortOrder + 1 < entry.previous.page.lineCount || (entry.previous.pageIndex - entry.previous.page.start.from) * 100 / entry.previous.page.start.size > 5)) {
                page = entry.previous.page;
            }
            // As in findPage, a later range is used only when the matching volume has no page for
            // the position.
            return page;
        }
        return null;
    }

    public final Volume findVolume(int chapter, int verse, ExpansionStorage storage) throws IOException, ClassNotFoundException {
        int v = verse == 0 ? 1 : verse;
        // Unlike findPage, this returns the first matching range's volume without checking that it
        // holds a page for the position.
        for (int i = 0; i < this.ranges.length; ++i) {
            if (!ChapterIndex.matchesRange(chapter, v, this.ranges[i])) continue;
            return this.loadVolume(i + 1, storage);
        }
        return null;
    }

    public final Volume loadVolume(int start, ExpansionStorage storage) throws IOException, ClassNotFoundException {
        // Locale.ENGLISH keeps the digits ASCII: volume 3 gives c03 and volume 12 gives c12. The
        // key is both the cache key and the stream name.
        String key = String.format(Locale.ENGLISH, "c%02d", start);
        if (this.cache == null) {
            this.cache = new LruMap();
        }
        Volume cached = (Volume) this.cache.get(key);
        if (cached != null) {
            return cached;
        }
        InputStream stream = storage.openStream(key);
        ObjectInputStream in = new ObjectInputStream(stream);
        Page page = null;
        Volume result = new Volume();
        // Stream layout: volume order and page count; per page name, number, index, sortKey,
        // lineCount, start and end counters and a section count; per section its order and entry
        // count; per entry six ints. The reads must keep this order, since any shift misaligns
        // every later value.
        result.order = in.readInt();
        int pageCount = in.readInt();
        for (int i = 0; i < pageCount; ++i) {
            Section section;
            int j;
            page = new Page();
            result.pages.add(page);
            page.name = (String) in.readObject();
            page.number = in.readInt();
            page.index = in.readInt();
            page.sortKey = in.readInt();
            page.lineCount = in.readInt();
            page.start = android.support.v4.media.AppHelpers.readCounter(in);
            page.end = android.support.v4.media.AppHelpers.readCounter(in);
            int sectionCount = in.readInt();
            for (int j2 = 0; j2 < sectionCount; ++j2) {
                section = new Section();
                page.sections.add(section);
                section.order = in.readInt();
                int entryCount = in.readInt();
                for (j = 0; j < entryCount; ++j) {
                    Ayah entry = new Ayah();
                    section.entries.add(entry);
                    entry.verse = in.readInt();
                    entry.chapter = in.readInt();
                    entry.page = page;
                    entry.sortOrder = in.readInt();
                    int typeIdx = in.readInt();
                    entry.type = IntUtils.values(2)[typeIdx];
                    entry.pageIndex = in.readInt();
                    // The last int of each entry is read and discarded so that the next entry
                    // starts at the right place.
                    in.readInt();
                }
            }
        }
        // Link all entries of the volume in reading order.
        Ayah prev = null;
        // Links cross page and section boundaries, which lets findNextPage reach an entry on an
        // earlier page; the first entry of each volume keeps a null previous and the last a null
        // next.
        for (Page page2 : (ArrayList<Page>) result.pages) {
            for (Section section : (ArrayList<Section>) page2.sections) {
                for (Ayah e : (ArrayList<Ayah>) section.entries) {
                    if (prev != null) {
                        prev.next = e;
                    }
                    e.previous = prev;
                    prev = e;
                }
            }
        }
        in.close();
        stream.close();
        // Adding a fourth volume evicts the least recently used one, so at most three stay cached.
        this.cache.put(key, result);
        return result;
    }

    public final Volume loadVolumeAt(int globalIndex, ExpansionStorage storage) throws IOException, ClassNotFoundException {
        if (globalIndex < 0 || globalIndex >= this.starts.length) {
            return null;
        }
        return this.loadVolume(this.starts[globalIndex], storage);
    }

    public final Integer[] locate(int chapter, int verse) {
        int v = verse == 0 ? 1 : verse;
        for (int i = 0; i < this.quarters.length; ++i) {
            for (int j = 0; j < this.quarters[i].length; ++j) {
                if (!ChapterIndex.matchesRange(chapter, v, this.quarters[i][j])) continue;
                // The group index is returned as it is and the quarter 1-based; the first quarter
                // found in scan order wins, and null means that no quarter contains the position.
                return new Integer[]{i, j + 1};
            }
        }
        return null;
    }
}
