/*
 * Drives the reader and the verse-detail screen under Robolectric. A long press on a verse in the
 * open reader, followed by the info action, starts the detail screen for a result, with the
 * pressed verse as its LINK extra. That same intent is then built into a BookDetailActivity, whose
 * action-bar tabs and pager are checked to follow each other in both directions. Launcher.settle
 * runs after each step that posts work, so the assertions see the settled state.
 */
package com.welvetra.mquran.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import app.quran.position.PhrasePosition;
import com.welvetra.mquran.BookDetailActivity;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The detail of the verse chosen by a long press: its card, and the two tabs kept in step with the pager. */
@RunWith(RobolectricTestRunner.class)
public class VerseDetailTest {

    @Test
    public void detailTabsFollowThePager() throws Exception {
        PagesActivity reader = Reader.open("V1_3");
        // The 700 passed with the touch holds the press long enough to count as a long press,
        // which selects the verse under point "1/5" so the info item acts on that verse.
        Reader.touch(Reader.page(), Reader.pointOf(Reader.page(), "1/5"), 700);
        assertTrue(reader.findViewById(R.id.menu_info).performClick());
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(47587, asked.requestCode);
        PhrasePosition link = asked.intent.getParcelableExtra("LINK");
        assertEquals("1-5", link.label());

        // The detail screen is built from exactly the intent the reader started, so it receives
        // the same LINK that was just checked.
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, asked.intent).setup().get();
        Launcher.settle();
        Reader.layout(detail);
        ActionBar bar = detail.getSupportActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals(0, detail.pager.getCurrentItem());
        TextView title = detail.findViewById(R.id.bookix_card_detail_title);
        // Whitespace is trimmed and runs of spaces are collapsed before comparing, so a title laid
        // out as " Verse  1-5 " still equals "Verse 1-5".
        assertEquals("Verse 1-5", title.getText().toString().trim().replaceAll(" +", " "));

        // Tab to pager: selecting tab 1 must move the pager to page 1 and bring the notes list
        // into the view tree.
        bar.selectTab(bar.getTabAt(1));
        Launcher.settle();
        assertEquals(1, detail.pager.getCurrentItem());
        assertNotNull("the notes tab", detail.findViewById(R.id.note_fragment_list));
        // Pager to tab: moving the pager back to page 0 must move the selected tab back to 0 as
        // well.
        detail.pager.setCurrentItem(0);
        Launcher.settle();
        assertEquals(0, bar.getSelectedNavigationIndex());
    }
}
