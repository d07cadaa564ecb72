/*
 * Checks the reciter chooser that play opens when no reciter is set. The reader starts
 * ChooseReciterActivity for a result with the current page; the test builds that activity from the
 * same intent, finds the cards by title and clicks one. It then feeds the chooser's result back to
 * the reader, which either applies the installed reciter or opens the store entry. `chooser` and
 * `click` share the last chooser built, so each click must follow a `chooser` call.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import app.database.AppPreferences;
import app.quran.position.PagePosition;
import com.welvetra.mquran.ChooseReciterActivity;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import webview.ItemEntry;

/**
 * With no reciter chosen, play opens the chooser: mute first, the installed reciter, Play Store entries for the
 * others. Picking the installed one sets it in the reader; picking a Play Store entry opens the store.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackReciterChoiceTest {

    @After
    public void tearDown() {
        PlaybackScreen.stop();
    }

    @Test
    public void chooseInstalledReciterOrOpenStore() throws Exception {
        // page 2 (the first page of part 2) is the chooser's page: its reciters are those of part 2
        PagesActivity reader = PlaybackScreen.openReader(2, 7, false);
        // Clears the reciter so that play has none and must ask for one.
        PlaybackController.getInstance().setReciter(null);
        reader.playButton.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ChooseReciterActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(6486, asked.requestCode);
        // The request carries the reader's page as a PagePosition extra named "PAGE".
        assertEquals(2, ((PagePosition) asked.intent.getParcelableExtra("PAGE")).page);

        ListAdapter cards = chooser(asked.intent);
        // The first card is the mute entry.
        assertEquals(R.drawable.ic_menu_audio_mute, ((ItemEntry) cards.getItem(0)).data.iconRes);
        int installed = find(cards, "Stand-in reciter abasit");
        assertEquals(R.drawable.ic_menu_audio_stream, ((ItemEntry) cards.getItem(installed)).data.iconRes);
        int store = find(cards, "Shaykh Abdullah Basfar");
        assertEquals(R.drawable.playstore, ((ItemEntry) cards.getItem(store)).data.iconRes);

        // Picking the installed reciter answers with its key in the "SELECTION" extra.
        Intent picked = click(cards, installed);
        assertEquals(PlaybackScreen.RECITER, picked.getStringExtra("SELECTION"));
        // Handing the answer back to the reader stores the key as the "reciter" preference and
        // sets it on the controller.
        shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        assertEquals(PlaybackScreen.RECITER, AppPreferences.getInstance().getString("reciter"));
        assertEquals(PlaybackScreen.RECITER, PlaybackController.getInstance().reciter.key);

        // A new chooser is built because the first one finished when its card was clicked.
        cards = chooser(asked.intent);
        picked = click(cards, store);
        shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        // A store card's answer makes the reader start a view intent on the store's details
        // address for that reciter's package.
        Intent market = shadowOf(reader).getNextStartedActivity();
        assertEquals("market://details?id=com.welvetra.mquran.media.basfar1", market.getDataString());
    }

    /**
     * The chooser opened last; `click` reads its grid and its result.
     */
    Activity lastChooser;

    /** Opens the chooser with the reader's request; returns its cards. */
    ListAdapter chooser(Intent intent) {
        // `setup()` runs the chooser through creation, start and resume, so its grid has an
        // adapter.
        lastChooser = Robolectric.buildActivity(ChooseReciterActivity.class, intent).setup().get();
        return ((GridView) lastChooser.findViewById(R.id.reciter_grid_card)).getAdapter();
    }

    /**
     * Finds a card by a linear search over the adapter; `String.valueOf` compares the title as a
     * string whatever its CharSequence type, and no match fails the test.
     */
    static int find(ListAdapter cards, String title) {
        for (int i = 0; i < cards.getCount(); i++) {
            if (title.equals(String.valueOf(((ItemEntry) cards.getItem(i)).data.title))) return i;
        }
        throw new AssertionError("no card " + title);
    }

    /** Clicks the card as the user does; returns the chooser's answer. */
    Intent click(ListAdapter cards, int position) {
        // A fresh card view is made with no recycled view, then clicked as the user would.
        GridView grid = (GridView) lastChooser.findViewById(R.id.reciter_grid_card);
        cards.getView(position, null, grid).performClick();
        // The chooser must finish with RESULT_OK, and its result intent is what the reader will
        // receive.
        assertTrue(lastChooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lastChooser).getResultCode());
        return shadowOf(lastChooser).getResultIntent();
    }
}
