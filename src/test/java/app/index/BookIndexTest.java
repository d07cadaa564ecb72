/*
 * Checks the book index that the start-up reads from the expansion storage against the sample
 * book. One test walks the index from both sides: page index to page and verses, verse to page,
 * part and quarter, and the links between neighbouring verses across pages. The other test parses
 * stored position texts of each kind and compares each with verse 2:9. Every page and verse lookup
 * takes the same storage instance that the index was read with.
 */
package app.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.media.AppHelpers;
import app.expansion.ExpansionStorage;
import app.quran.position.Position;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The book index of the sample book (chapters of 5, 12 and 7 verses; part 1 = pages 001-002, part 2 = pages
 * 003-004; pages 002 and 004 open with a bismillah line, verse 0), read as the start-up reads it (AppHelpers.readBookIndex).
 */
@RunWith(RobolectricTestRunner.class)
public class BookIndexTest {

    /**
     * Joins each entry of every section of the page as "verse:chapter" in page order. The expected
     * strings show that the first number is the sura and the second the verse: page 003 holds
     * "2:7" to "2:12", the end of the 12-verse second sura.
     */
    static String verses(Page page) {
        List<String> list = new ArrayList<>();
        for (Section section : (List<Section>) page.sections)
            for (Ayah ayah : (List<Ayah>) section.entries) list.add(ayah.verse + ":" + ayah.chapter);
        return String.join(" ", list);
    }

    @Test
    public void pagesOfVersesAndVersesOfPages() throws Exception {
        ExpansionStorage storage = ExpansionStorage.getInstance(RuntimeEnvironment.getApplication());
        ChapterIndex index = AppHelpers.readBookIndex(storage);
        // There is one offset per page, so the sample book has four pages.
        assertEquals(4, index.pageOffsets.length);
        for (int i = 0; i < 4; i++) {
            Page page = index.getPageAt(i, storage);
            assertEquals(i, page.number);
            // Page numbers are zero-based indexes, and names are the one-based number padded to
            // three digits: index 0 is named "001" and index 3 "004".
            assertEquals(String.format("%03d", i + 1), page.name);
        }
        // An index one past the last page gives null rather than an exception.
        assertNull(index.getPageAt(4, storage));
        Page page3 = index.getPageAt(2, storage);
        assertEquals("2:7 2:8 2:9 2:10 2:11 2:12", verses(page3));
        assertEquals("3:0 3:1 3:2 3:3 3:4 3:5 3:6 3:7", verses(index.getPageAt(3, storage)));
        // The sort key equals the page index.
        assertEquals(2, (int) page3.sortKey);
        assertEquals(180, page3.start.size);

        // a verse's page: the sura comes first, verse 0 (the bismillah) looks up verse 1
        assertEquals("003", index.findPage(2, 9, storage).name);
        assertEquals("002", index.findPage(2, 0, storage).name);
        assertEquals("001", index.findPage(1, 5, storage).name);
        // The second sura has 12 verses, so verse 13 lies past its end, and both the page lookup
        // and the next-page lookup return null.
        assertNull(index.findPage(2, 13, storage));
        assertNull(index.findNextPage(2, 13, storage));
        // The entry found on page 003 is linked to its neighbour, whose second number is 8, so the
        // previous entry of 2:9 is 2:8.
        Ayah ayah = index.findPage(2, 9, storage).findEntry(2, 9);
        assertEquals(8, ayah.previous.chapter.intValue());
        // Verse 3:1 lies on page 004, which the part order of 2 places in the second part.
        assertEquals(2, index.findVolume(3, 1, storage).order);
        // the verses of a part are linked across its pages: 2:0 of page 002 follows 1:5 of page 001
        Ayah bismillah = index.getPageAt(1, storage).firstEntry();
        assertEquals("2:0", bismillah.verse + ":" + bismillah.chapter);
        assertEquals("001", bismillah.previous.page.name);
        // The entry after the bismillah is verse 1 of the same sura.
        assertEquals(1, bismillah.next.chapter.intValue());

        // quarters: {part, quarter} of a verse and the verses of a quarter
        assertArrayEquals(new Integer[]{2, 1}, index.locate(2, 9));
        // Verse 2:1 lies on page 002, which is still part 1, and falls in that part's second
        // quarter.
        assertArrayEquals(new Integer[]{1, 2}, index.locate(2, 1));
        // The book's last verse, 3:7, falls in the fourth quarter of part 2.
        assertArrayEquals(new Integer[]{2, 4}, index.locate(3, 7));
        // A sura that is not in the book has no place and gives null.
        assertNull(index.locate(4, 1));
        // The quarter comes back as {fromSura, fromVerse, toSura, toVerse}: quarter 2 of part 2
        // runs from 2:10 to 2:12, and 2:9 just before it is in quarter 1.
        assertArrayEquals(new int[]{2, 10, 2, 12}, index.getQuarter(2, 2));
    }

    /** Stored links of any kind (page, verse, chapter, part) are matched against a verse of the book (highlights). */
    @Test
    public void positionsOfEachKindMatchTheVersesOfTheBook() throws Exception {
        ExpansionStorage storage = ExpansionStorage.getInstance(RuntimeEnvironment.getApplication());
        Ayah ayah = AppHelpers.readBookIndex(storage).findPage(2, 9, storage).findEntry(2, 9);
        // Each case is a position text and the expected result of comparing it with 2:9: 0 when
        // the position covers the verse, 1 when it lies wholly before it, -1 when it lies after.
        // The G numbers are the zero-based page indexes: 2:9 is on index 2 (page 003), so "G2"
        // gives 0, "G0_1" gives 1 and "G3" gives -1.
        String[][] cases = {{"V2_9", "0"}, {"V2_10", "-1"}, {"V1_5", "1"}, {"V2_1_2_9", "0"}, {"V2_10_3_1", "-1"},
                {"C2", "0"}, {"C3", "-1"}, {"C1", "1"}, {"C1_2", "0"}, {"G2", "0"}, {"G0_1", "1"}, {"G3", "-1"},
                {"J2", "0"}, {"J1", "1"}};
        // The text itself is the assertion message, so a failure names the case.
        for (String[] c : cases)
            assertEquals(c[0], Integer.parseInt(c[1]), Position.parse(c[0]).compareWith(ayah));
    }
}
