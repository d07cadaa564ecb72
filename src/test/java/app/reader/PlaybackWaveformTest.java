/*
 * Opens the reader with the waveform shown and plays verse 1:2. It checks that the waveform view
 * gets a 200-pixel-wide level bitmap and a play length of 1000, then touches the middle of the
 * view and checks that the player seeks to the middle of the verse.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.database.AppPreferences;
import app.player.MediaPlayerBackend;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import com.welvetra.mquran.media.WaveformView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The waveform shows the playing verse's levels and its position; a touch seeks within the verse. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackWaveformTest {

    @After
    public void tearDown() {
        PlaybackScreen.stop();
        AppPreferences.getInstance().putBoolean("displayWaveform", Boolean.FALSE);
    }

    @Test
    public void waveformOfPlayingVerseSeeksOnTouch() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 2, true);
        WaveformView waveform = (WaveformView) reader.findViewById(R.id.waveform);
        reader.playButton.performClick();
        PlaybackScreen.waitFor("verse 1:2 playing", () -> PlaybackScreen.playing(1, 2));
        PlaybackScreen.waitFor("the verse's levels", () -> waveform.getBitmap() != null);
        assertEquals(200, waveform.getBitmap().getWidth());
        // The bitmap and the length arrive separately, so each is awaited on its own before the
        // touch.
        PlaybackScreen.waitFor("the verse's length", () -> waveform.playLength == 1000);

        MediaPlayerBackend player = (MediaPlayerBackend) PlaybackController.getInstance().sonicStretcher.currentPlayer;
        assertNotNull(player);
        long now = SystemClock.uptimeMillis();
        // Worked seek: a touch at half the view's width over a verse 1000 long should land at 500;
        // the check allows 20 either way, and play(0) runs before the position is read.
        waveform.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, waveform.getWidth() / 2f, 5, 0));
        PlaybackScreen.play(0);
        assertEquals(500, player.getPosition(), 20);
    }
}
