/*
 * Checks the rules the entity jobs rely on directly against DatabaseManager: matching by example
 * on the columns that are set, and updating a row that already has an id. It also checks the
 * SQLite schema read back from sqlite_master, and CSV written and read in every ExportFormat. Each
 * test starts MainActivity first and deletes the rows it added, because the manager is a singleton
 * whose database the tests share.
 */
package app.ui.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.AppHelpers;
import app.quran.position.MarkTable;
import app.quran.position.NavEntry;
import app.quran.position.Position;
import app.quran.position.Tag;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import export.ExportFormat;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the list, edit, CSV and backup jobs rest on: query by example, the schema, CSV quoting. */
@RunWith(RobolectricTestRunner.class)
public class EntityRulesTest {
    final DatabaseManager manager = DatabaseManager.getInstance();

    @Before
    public void start() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.settle();
    }

    /**
     * Builds an example row; a null column is not matched, so entry(901L, null) finds every row of
     * context 901 whatever its name.
     */
    static NavEntry entry(Long context, String name) {
        NavEntry example = new NavEntry();
        example.contextId.setValue(context);
        example.entryName.setValue(name);
        return example;
    }

    @Test
    public void queryByExampleMatchesTheSetColumnsOnlyAndSaveKeepsTheRowid() {
        manager.save(new NavEntry(null, 901L, "O'Hara", "a"), false);
        manager.save(new NavEntry(null, 901L, "Other", "b"), false);
        NavEntry third = new NavEntry(null, 902L, "O'Hara", "c");
        manager.save(third, false);
        // Worked counts from the three rows: context 901 gives 2, the name O'Hara gives 2, and
        // both together give 1; the apostrophe checks that such a name still matches.
        assertEquals(2, manager.findAll(entry(901L, null)).size());
        assertEquals(2, manager.count(entry(null, "O'Hara")));
        assertEquals(1, manager.findAll(entry(901L, "O'Hara")).size());

        assertNotNull(third.entryId.value);
        third.entryName.setValue("Renamed");
        // Saving a row whose id is already set updates it in place: context 902 still has one row,
        // now renamed.
        manager.save(third, false);
        assertEquals(1, manager.count(entry(902L, null)));
        assertEquals("Renamed", ((NavEntry) manager.findAll(entry(902L, null)).get(0)).entryName.value);
        // an insert of a row whose id is taken fails, and says so
        try {
            manager.save(third, true);
            fail();
        } catch (RuntimeException expected) {
        }

        MarkTable marks = new MarkTable();
        // A mark's link is the verse's position text followed by P, and the search query built
        // from that position finds it.
        marks.linkColumn.setValue(Position.ofVerse(100, 1).toText() + "P");
        marks.marksColumn.setValue("m");
        manager.save(marks, false);
        assertEquals(1, manager.query(MarkTable.buildSearchQuery(Position.ofVerse(100, 1))).size());
        for (Object row : manager.findAll(entry(901L, null))) manager.delete(row, true);
        manager.delete(third, true);
    }

    @Test
    public void schemaMakesTheIdTheRowidIndexesTheParentKeyAndMarksAreFullText() {
        SQLiteDatabase db = manager.finders.get(NavEntry.class).helper.getReadableDatabase();
        assertTrue(sql(db, "NAV_ENTRIES"), sql(db, "NAV_ENTRIES").contains("ENTRY_ID INTEGER PRIMARY KEY"));
        // Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one
        // counts the occurrences: PRIMARY KEY appears exactly once.
        assertEquals(1, Arrays.stream(sql(db, "NAV_ENTRIES").split("PRIMARY KEY", -1)).count() - 1);
        // The parent key CONTEXT_ID gets an index. ENTRY_ID gets none, as an INTEGER PRIMARY KEY
        // is SQLite's rowid and is indexed already.
        assertNotNull(sql(db, "NAV_ENTRIES_CONTEXT_ID_idx"));
        assertNull(sql(db, "NAV_ENTRIES_ENTRY_ID_idx"));
        String marks = sql(manager.finders.get(MarkTable.class).helper.getReadableDatabase(), "MTB");
        assertTrue(marks, marks.startsWith("CREATE VIRTUAL TABLE MTB USING fts3("));
    }

    /**
     * Returns the CREATE statement stored for a table or index of that name, or null when none
     * exists.
     */
    static String sql(SQLiteDatabase db, String name) {
        try (Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE name = ?", new String[]{name})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void csvInEachFormatQuotesWhatNeedsItAndReadsBackTheSameValues() throws Exception {
        // The name holds a semicolon, comma, tab, double quote and CRLF, so every format must
        // quote it.
        String name = "a;b,c\td \"quoted\"\r\nnext line";
        for (ExportFormat format : ExportFormat.values()) {
            Tag tag = new Tag();
            tag.name.setValue(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            AppHelpers.writeCsv(out, format, Arrays.asList(tag).iterator(), 1, null);
            String text = out.toString("UTF-8");
            assertTrue(text, text.startsWith("TAG_ID" + format.separator + "TAG_NAME" + format.separator + "TAG_COLOR\r\n"));
            // The name is wrapped in quotes with its inner quotes doubled, and the unset TAG_COLOR
            // leaves an empty last field before the CRLF.
            assertTrue(text, text.endsWith(format.separator + "\"a;b,c\td \"\"quoted\"\"\r\nnext line\"" + format.separator + "\r\n"));
            assertEquals("1 rows imported into TAGS",
                    AppHelpers.readCsv(new ByteArrayInputStream(out.toByteArray()), Tag.class, false, null));
        }
        Tag example = new Tag();
        example.name.setValue(name);
        // The tag is only ever written to CSV, so every stored row comes from an import, one per
        // pass of the loop; the empty color field reads back as null.
        assertEquals(3, manager.findAll(example).size());
        assertNull(((Tag) manager.findAll(example).get(0)).color.value);
        for (Object row : manager.findAll(example)) manager.delete(row, true);
    }
}
