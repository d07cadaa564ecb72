/*
 * Checks two overlays on the reader page: the marker for similar verses and the translation box.
 * It draws the page, finds the one marker rect, and long-presses it to check the list screen it
 * opens and its "LINK" position. It then taps verse 1/2 with no translation and with the English
 * translation chosen. After the second tap the controller's utteranceId holds the translation
 * text, and the page drawing changes.
 */
package com.welvetra.mquran.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.Spinner;
import app.bookmark.BookmarkItem;
import app.quran.position.Position;
import app.reader.PageView;
import app.reader.PlaybackController;
import com.welvetra.mquran.DisplayMutashabihatActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The similar-verse marker of a verse opens its list; with a translation chosen, a tap shows it under the verse. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderOverlaysTest {

    @Test
    public void similarVerseMarkerAndTranslationBox() throws Exception {
        PagesActivity reader = Reader.open("V1_1");
        PageView page = Reader.page();
        // The bitmap is not used; the page is drawn once before mutashabihatRects is read.
        Reader.draw(page);
        assertEquals("verse 1:2 has similar verses", 1, page.mutashabihatRects.size());
        // Takes the first rect of the only entry, which the line above has just shown to be
        // unique.
        RectF mark = (RectF) ((List) page.mutashabihatRects.values().iterator().next()).get(0);
        // A long press on the marker's centre starts DisplayMutashabihatActivity with the verse
        // that owns the marker, 1:2, as "LINK".
        Reader.touch(page, new float[]{mark.centerX(), mark.centerY()}, 700);
        ShadowActivity.IntentForResult similar = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(DisplayMutashabihatActivity.class.getName(), similar.intent.getComponent().getClassName());
        assertEquals(Position.parse("V1_2").label(), ((Position) similar.intent.getParcelableExtra("LINK")).label());

        Reader.touch(page, Reader.pointOf(page, "1/2"), 0);
        // With no translation chosen, a tap selects the verse but leaves utteranceId null; this
        // bitmap is the reference for the compare at the end.
        assertNull(PlaybackController.getInstance().utteranceId);
        Bitmap plain = Reader.draw(page);
        Spinner translations = (Spinner) Reader.menu(reader).findItem(R.id.menuTranslation).getActionView();
        // Spinner items are BookmarkItems whose id is the hashCode of the translation key, so the
        // match is an int compare. The listener is called directly, as if the user had picked that
        // row.
        for (int i = 0; i < translations.getCount(); i++)
            if (((BookmarkItem) translations.getItemAtPosition(i)).id == "en.sahih".hashCode())
                translations.getOnItemSelectedListener().onItemSelected(translations, null, i, translations.getItemIdAtPosition(i));
        // The same verse is tapped again; now the controller holds verse 1/2 and its translation
        // text, and the drawing must differ from the plain one.
        Reader.touch(page, Reader.pointOf(page, "1/2"), 0);
        assertEquals("1/2", Reader.name(PlaybackController.getInstance().currentSeparator));
        assertEquals("Placeholder translation of verse 1:2, the basalt verse.", PlaybackController.getInstance().utteranceId);
        assertFalse("the box is drawn under the same selection", plain.sameAs(Reader.draw(page)));
    }
}
