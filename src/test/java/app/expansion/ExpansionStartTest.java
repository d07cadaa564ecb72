/*
 * Starts MainActivity on the app's sample data, checks the fallback and the sample page colour,
 * then clicks the storage dialog's download button, installs the expansion file and returns
 * RESULT_OK to the download request. After the reload it checks page sources by pixel colour,
 * full-text search in both text tables, the translation reload, the similar-verses marks and
 * translation lookups. The Before and After steps reset the shared storage and controller
 * singletons around each run.
 */
package app.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.AppHelpers;
import androidx.appcompat.app.AlertDialog;
import app.database.AccentTable;
import app.database.AppPreferences;
import app.index.ChapterIndex;
import app.index.Page;
import app.quran.position.MarkTable;
import app.quran.position.Position;
import app.reader.PlaybackController;
import app.translation.TranslationService;
import app.ui.entity.DatabaseManager;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * J1 (data part): the start reads the sample data shipped in the app; once the download brings the main expansion
 * file, the reload reads pages and texts from it and builds the search database and the similar-verses table.
 * The sample pages and the expansion's pages are told apart by their colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpansionStartTest {
    Application app;
    /**
     * The expansion file this test installed, deleted afterwards; null when the test stopped
     * before installing it.
     */
    File obb;

    /** The storage and the controller outlive a test: reload them as MainActivity's reload does. */
    @Before
    public void freshStart() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        ExpansionStorage.getInstance(app).loadExpansions(app);
        // Cleared so MainActivity's setup runs the controller's start-up again instead of reusing
        // the last test's.
        PlaybackController.getInstance().initialized = false;
    }

    /** Leaves the storage without the expansion file, as the next test's start finds it. */
    @After
    public void removeExpansion() {
        if (obb != null) obb.delete();
        ExpansionStorage.getInstance(app).loadExpansions(app);
    }

    /** Lets the start-up chain run until the loading bar counts all its steps done. */
    static void loaded(MainActivity main) throws InterruptedException {
        // At most ten settles, stopping early once every step is done; still short after ten fails
        // the assertion.
        for (int i = 0; i < 10 && main.loader.completedSteps < main.loader.totalSteps; i++) Launcher.settle();
        assertEquals(main.loader.totalSteps, main.loader.completedSteps);
    }

    static int colour(Bitmap bitmap) {
        // Both sample and expansion pages are checked at width 200; the pixel at (100, 150) with
        // alpha masked off, e.g. 0xfff5e6c8 giving 0xf5e6c8, is the page's colour.
        assertEquals(200, bitmap.getWidth());
        return bitmap.getPixel(100, 150) & 0xffffff;
    }

    @Test
    public void sampleDataFirstThenTheExpansionFileAfterTheDownload() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        loaded(main);
        ExpansionStorage storage = ExpansionStorage.getInstance(main);
        ChapterIndex book = PlaybackController.getInstance().quranData;
        // Mode 5 on sample data and 8 once the expansion file is read; ChapterIndex.enabled flips
        // with it.
        assertEquals(5, storage.imageMode);
        assertTrue(ChapterIndex.enabled);
        assertTrue(storage.errors.contains("No expansion found for images. Reverting to sample data"));
        // The sample data holds four pages.
        assertEquals(4, book.pageOffsets.length);
        Page first = book.getPageAt(0, storage);
        assertEquals(0xf5e6c8, colour(BitmapFactory.decodeStream(AppHelpers.openUri(storage.getImageUri(first), main))));
        // Verse text needs the main expansion and throws until it is present.
        try {
            storage.openVerseAsset(1, "ar");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Main expansion not found", e.getMessage());
        }
        // No search database exists before the expansion arrives.
        assertFalse(main.getDatabasePath("DICTIONARY").exists());

        // the storage-error dialog's download button; the download puts the expansion file in place
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Settling lets the click start the download screen for a result, which the next line
        // picks up.
        Launcher.settle();
        Intent download = shadowOf(main).getNextStartedActivityForResult().intent;
        obb = Launcher.installObb(main);
        // Answering the request with RESULT_OK sets off the reload that reads the installed file.
        shadowOf(main).receiveResult(download, Activity.RESULT_OK, null);
        loaded(main);

        assertEquals(8, storage.imageMode);
        assertFalse(ChapterIndex.enabled);
        assertTrue(storage.errors.toString(), storage.errors.isEmpty());
        // Page index 2 is read from the expansion's asset and shows the expansion's colour.
        assertEquals(0x7090c0, colour(BitmapFactory.decodeStream(
                storage.openImageAsset(book.getPageAt(2, storage)).createInputStream())));
        // page 004 is among the patched pages: it still comes from the app
        assertEquals(0xf4d8e4, colour(BitmapFactory.decodeStream(
                AppHelpers.openUri(storage.getImageUri(book.getPageAt(3, storage)), main))));

        // the search database: a verse by a word of its normalized text, in the base text and the translation
        AccentTable search = new AccentTable(main, null);
        // Each table is searched by MATCH on its NORMALIZED column; one word finds the same single
        // verse V2_3 in both.
        for (String table : new String[]{"BASE_TEXT", "TRANSLATION_TEXT"}) {
            Cursor found = search.helper.getReadableDatabase().rawQuery(
                    "SELECT POSITION, CONTENTS FROM " + table + " WHERE NORMALIZED MATCH ?", new String[]{"harbor"});
            assertTrue(table, found.moveToFirst());
            assertEquals("V2_3", found.getString(0));
            assertEquals(1, found.getCount());
            found.close();
        }
        // switching the searched translation rebuilds its table from the expansion file
        search.reloadTranslations("fr.hamidullah", "fr_n.hamidullah");
        // After the reload, passing the normalized companion as TranslationSelectListener does,
        // both words must match and V3_4 is the single hit.
        Cursor french = search.helper.getReadableDatabase().rawQuery(
                "SELECT POSITION FROM TRANSLATION_TEXT WHERE NORMALIZED MATCH ?", new String[]{"verset umber"});
        assertTrue(french.moveToFirst());
        assertEquals("V3_4", french.getString(0));
        assertEquals(1, french.getCount());
        french.close();
        // The reload also records the chosen name under searchtranslater.
        assertEquals("fr.hamidullah", AppPreferences.getInstance().getString("searchtranslater"));
        // Closed so the database handle does not outlive the test.
        search.helper.close();

        // the similar-verses table: the marks of a verse, none for a verse without
        List<MarkTable> marks = DatabaseManager.getInstance().query(MarkTable.buildSearchQuery(Position.ofVerse(2, 3)));
        assertEquals(1, marks.size());
        assertEquals("V1_2P V2_3P V3_4P", marks.get(0).linkColumn.value);
        assertEquals(3, ((String) marks.get(0).marksColumn.value).split(" ").length);
        assertTrue(DatabaseManager.getInstance().query(MarkTable.buildSearchQuery(Position.ofVerse(2, 5))).isEmpty());

        // the translation of a verse (the spoken one too), none when the translation is off
        TranslationService translations = new TranslationService();
        // Verse 2:3 in the spoken English set and 3:4 in the French set come back as their stored
        // placeholder texts.
        assertEquals("Placeholder translation of verse 2:3, the harbor verse.",
                translations.getTranslation(1, 2, 3, main, "en.sahih with vocal tts"));
        assertEquals("Traduction fictive du verset 3:4, le verset umber.",
                translations.getTranslation(2, 3, 4, main, "fr.hamidullah"));
        // An empty translation name yields null rather than text.
        assertNull(translations.getTranslation(1, 2, 3, main, ""));
    }
}
