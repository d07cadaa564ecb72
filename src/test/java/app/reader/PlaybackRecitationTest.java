/*
 * Follows a recitation from the play button through the playback controller and its player manager
 * (`sonicStretcher`). The tests wait, with `PlaybackScreen.playing`, until the current player
 * plays the reciter's file of a given verse. They move the clock by the verse's length so that the
 * next one starts, and then check the button icon, the play state and the manager's player and
 * pending sources. Each test starts from `PlaybackScreen.openReader` and ends with
 * `PlaybackScreen.stop`.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import app.player.AudioPlayer;

import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The play button recites from the selected verse through the reciter's provider (with the audio focus), verse
 * after verse; the next button skips a verse; the play button stops; the end of the book ends playback.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRecitationTest {

    @After
    public void tearDown() {
        PlaybackScreen.stop();
    }

    @Test
    public void playFromSelectedVerseAdvancesThenStops() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 2, false);
        PlaybackController controller = PlaybackController.getInstance();

        // The click starts playback on a background thread, so the checks wait instead of
        // asserting at once.
        reader.playButton.performClick();
        PlaybackScreen.waitFor("verse 1:2 playing", () -> PlaybackScreen.playing(1, 2));
        PlaybackScreen.waitFor("the play state", () -> reader.playing);
        // While playing, the play button shows the stop icon.
        assertEquals(R.drawable.lm_stop, PlaybackScreen.icon(reader.playButton));

        // the stand-in's verse 1:2 lasts 1000 ms; then verse 1:3 follows
        PlaybackScreen.play(1000);
        PlaybackScreen.waitFor("verse 1:3 playing", () -> PlaybackScreen.playing(1, 3));
        // The controller's selected separator follows the recitation: its `chapter` field holds
        // the verse number, 3 here.
        PlaybackScreen.waitFor("verse 1:3 selected", () -> controller.currentSeparator.chapter == 3);
        // The audio focus was requested with the player manager itself as listener, so focus
        // changes reach the manager's handler that PlayerFocusTest drives.
        assertSame(controller.sonicStretcher,
                shadowOf((AudioManager) reader.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener);

        // the next-verse button skips to 1:4; the skipped verse is stopped shortly after
        AudioPlayer skipped = controller.sonicStretcher.currentPlayer;
        // A click on the next-separator button moves playback to the following verse.
        reader.findViewById(R.id.moveNextSep).performClick();
        PlaybackScreen.waitFor("verse 1:4 playing", () -> PlaybackScreen.playing(1, 4));
        PlaybackScreen.waitFor("verse 1:3 stopped", () -> !skipped.isPlaying());

        // A second click on the play button stops synchronously: the play state, the icon, the
        // play thread, the current player and the pending sources are all cleared on return.
        reader.playButton.performClick();
        assertFalse(reader.playing);
        assertEquals(R.drawable.lm_play, PlaybackScreen.icon(reader.playButton));
        assertNull(controller.playThread);
        assertNull(controller.sonicStretcher.currentPlayer);
        assertTrue(controller.sonicStretcher.pendingSources.isEmpty());
        // Moving the clock 2000 ms after the stop starts no new player.
        PlaybackScreen.play(2000);
        assertNull(controller.sonicStretcher.currentPlayer);
    }

    @Test
    public void playWhileTheCurrentPageHasNoViewYet() throws Exception {
        // The first reader only serves to load the book and to provide an intent for the second
        // one.
        PagesActivity first = PlaybackScreen.openReader(1, 1, false);
        // the reader is built anew (as when the screen turns) and play comes before its pages are laid out
        PagesActivity reader = Robolectric.buildActivity(PagesActivity.class, first.getIntent()).create().start()
                .resume().get();
        // The new reader has no current page view yet when play is pressed.
        assertNull(PlaybackController.getInstance().getCurrentPageView());
        reader.playButton.performClick();
        // A one-element array lets the lambda record the player it found, since a captured local
        // must be effectively final.
        AudioPlayer[] player = new AudioPlayer[1];
        PlaybackScreen.waitFor("a verse playing", () -> reader.playing
                && (player[0] = PlaybackController.getInstance().sonicStretcher.currentPlayer) != null && player[0].isPlaying());
    }

    @Test
    public void lastVerseOfTheBookEndsPlayback() throws Exception {
        // Verse 3:7 is the last verse of the sample book, so nothing follows it.
        PagesActivity reader = PlaybackScreen.openReader(3, 7, false);
        reader.playButton.performClick();
        PlaybackScreen.waitFor("verse 3:7 playing", () -> PlaybackScreen.playing(3, 7));
        PlaybackScreen.waitFor("the play state", () -> reader.playing);
        PlaybackScreen.play(800);
        // When the last verse ends, the play state turns off by itself and the current player is
        // cleared.
        PlaybackScreen.waitFor("the end of playback", () -> !reader.playing);
        assertEquals(R.drawable.lm_play, PlaybackScreen.icon(reader.playButton));
        assertNull(PlaybackController.getInstance().sonicStretcher.currentPlayer);
    }
}
