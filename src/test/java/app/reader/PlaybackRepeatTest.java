/*
 * Sets the repeat options through the repeat dialog and checks both what is stored and how the
 * recitation follows it. A verse count is kept as the "repeatAya" preference and a block as a
 * verse range text under "prefBloc". Each `PlaybackScreen.play` moves the clock by one verse's
 * length (1000 ms for 1:2 and 600 ms for 1:3), and the waits check which verse's file plays next.
 * The tear-down also resets these preferences, since other tests read them.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import app.database.AppPreferences;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import net.sf.talmetec.gui.SeekbarWithIntervals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The repeat dialog stores "verse twice", and the recitation then plays the verse twice before moving on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRepeatTest {

    /**
     * Stops playback, then sets the counts back to 1 and the block back to empty, so later tests
     * start without repeats.
     */
    @After
    public void tearDown() {
        PlaybackScreen.stop();
        AppPreferences.getInstance().putInt(1, "repeatAya");
        AppPreferences.getInstance().putInt(1, "repeatBloc");
        AppPreferences.getInstance().putString("prefBloc", "");
    }

    @Test
    public void verseRepeatedTwiceThenNext() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 2, false);
        // With no repeat set, the button shows the repeat-off icon.
        assertEquals(R.drawable.lm_repeat_off, PlaybackScreen.icon(reader.repeatButton));

        reader.repeatButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekbarWithIntervals) dialog.findViewById(R.id.ayatRepeat)).setProgress(1);
        dialog.findViewById(R.id.repeat_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, AppPreferences.getInstance().getInt(1, "repeatAya"));
        // A verse repeat alone leaves the block empty.
        assertEquals("", AppPreferences.getInstance().getString("prefBloc"));
        // With a repeat set, the button shows the repeat icon.
        assertEquals(R.drawable.lm_repeat, PlaybackScreen.icon(reader.repeatButton));

        reader.playButton.performClick();
        PlaybackScreen.waitFor("verse 1:2 playing", () -> PlaybackScreen.playing(1, 2));
        PlaybackScreen.play(1000);
        PlaybackScreen.waitFor("verse 1:2 again", () -> PlaybackScreen.playing(1, 2));
        // After the second full play of 1:2, recitation moves on to 1:3.
        PlaybackScreen.play(1000);
        PlaybackScreen.waitFor("verse 1:3 after two plays", () -> PlaybackScreen.playing(1, 3));
    }

    @Test
    public void blockReplayedFromItsStart() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 2, false);
        reader.repeatButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekbarWithIntervals) dialog.findViewById(R.id.blocRepeat)).setProgress(1);
        ((EditText) dialog.findViewById(R.id.blocFromSura)).setText("1");
        ((EditText) dialog.findViewById(R.id.blocFromAya)).setText("2");
        ((EditText) dialog.findViewById(R.id.blocToSura)).setText("1");
        ((EditText) dialog.findViewById(R.id.blocToAya)).setText("3");
        dialog.findViewById(R.id.repeat_ok).performClick();
        assertEquals("V1_2_1_3", AppPreferences.getInstance().getString("prefBloc"));

        reader.playButton.performClick();
        PlaybackScreen.waitFor("verse 1:2 playing", () -> PlaybackScreen.playing(1, 2));
        PlaybackScreen.play(1000);
        PlaybackScreen.waitFor("verse 1:3 playing", () -> PlaybackScreen.playing(1, 3));
        // The end of 1:3 closes the block's first pass, so playback goes back to its start, 1:2.
        PlaybackScreen.play(600);
        PlaybackScreen.waitFor("the block again from 1:2", () -> PlaybackScreen.playing(1, 2));
        PlaybackScreen.play(1000);
        PlaybackScreen.waitFor("verse 1:3 playing", () -> PlaybackScreen.playing(1, 3));
        PlaybackScreen.play(600);
        // After the second pass, playback leaves the block for 1:4.
        PlaybackScreen.waitFor("verse 1:4 after the second pass", () -> PlaybackScreen.playing(1, 4));
    }
}
