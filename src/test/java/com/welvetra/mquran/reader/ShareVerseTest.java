/*
 * Exercises the five entries of the reader's share dialog for verse 1:3, with the English
 * translation chosen. The first two entries copy the verse to the clipboard, without and then with
 * the translation. The other three start a chooser for sending text, text with its translation, or
 * a PNG image. With no activity that answers the chooser action, nothing starts. The test then
 * registers one with the shadow package manager and inspects the intent wrapped in EXTRA_INTENT.
 */
package com.welvetra.mquran.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.appcompat.app.AlertDialog;
import app.bookmark.BookmarkItem;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** Each choice of the share dialog of the verse chosen by a long press, with the English translation on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareVerseTest {

    /**
     * The translation text for verse 1:3; the copies and shares with translation must end in it
     * after a CRLF.
     */
    static final String TRANSLATION = "Placeholder translation of verse 1:3, the cedar verse.";

    /** Touches the share button and the dialog's entry; returns the intent started, if any. */
    private static Intent share(PagesActivity reader, int choice) throws Exception {
        // Every call reopens the dialog, which must always list 5 choices, so each entry is tried
        // from a fresh dialog.
        assertTrue(reader.findViewById(R.id.menu_share).performClick());
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(5, choices.getCount());
        // A null view is enough for the item click listener here, and the position also serves as
        // the row id.
        assertTrue(choices.performItemClick(null, choice, choice));
        Launcher.settle();
        // Returns null when the choice started nothing, as happens for the clipboard entries and
        // when no chooser can be resolved.
        return shadowOf(reader).getNextStartedActivity();
    }

    private static String clip(Context context) {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void eachShareChoice() throws Exception {
        PagesActivity reader = Reader.open("V1_2");
        Spinner translations = (Spinner) Reader.menu(reader).findItem(R.id.menuTranslation).getActionView();
        // Both setSelection and a direct listener call are used, so the spinner shows the
        // translation and the reader receives the choice.
        for (int i = 0; i < translations.getCount(); i++)
            if (((BookmarkItem) translations.getItemAtPosition(i)).id == "en.sahih".hashCode()) {
                translations.setSelection(i);
                translations.getOnItemSelectedListener().onItemSelected(translations, null, i, translations.getItemIdAtPosition(i));
            }
        // A long press on verse 1/3 makes it the verse the share button acts on.
        Reader.touch(Reader.page(), Reader.pointOf(Reader.page(), "1/3"), 700);

        // Entry 0 copies the verse text alone; its word "cedar" must be in the clip and the
        // translation must not.
        assertNull(share(reader, 0));
        assertTrue(clip(reader).contains("cedar"));
        assertFalse(clip(reader).contains(TRANSLATION));
        // Entry 1 copies the same verse with the translation appended after "\r\n".
        assertNull(share(reader, 1));
        assertTrue(clip(reader).contains("cedar"));
        assertTrue(clip(reader).endsWith("\r\n" + TRANSLATION));

        // No activity is registered for ACTION_CHOOSER yet, so the text share starts nothing and
        // returns null.
        assertNull("with nothing to share to, nothing starts", share(reader, 2));

        // Registers the component "android.ChooserStandIn" with a filter for ACTION_CHOOSER in the
        // default category, so chooser intents resolve from here on.
        ShadowPackageManager packages = shadowOf(reader.getPackageManager());
        ComponentName chooser = new ComponentName("android", "android.ChooserStandIn");
        packages.addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(chooser, filter);

        // The chooser wraps the real send intent in EXTRA_INTENT; its text starts with the verse
        // label in brackets, "[1-3] ".
        Intent text = share(reader, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("[1-3] "));
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("cedar"));
        Intent textTrans = share(reader, 3).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(textTrans.getStringExtra(Intent.EXTRA_TEXT).endsWith("\r\n" + TRANSLATION));
        // Entry 4 sends the verse as an image, typed "image/png".
        Intent image = share(reader, 4).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, image.getAction());
        assertEquals("image/png", image.getType());
    }
}
