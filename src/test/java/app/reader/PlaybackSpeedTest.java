/*
 * Drives the reader's speed dialog under Robolectric and follows the chosen values from the
 * preferences into the player's sonic stretcher. It then checks that the disable box stops
 * playback and that the next play runs at plain rate and pitch. AppPreferences and
 * PlaybackController are singletons shared by every test in the run, so tearDown puts both back to
 * their defaults after each test.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;
import app.database.AppPreferences;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import net.sf.talmetec.gui.SeekbarWithIntervals;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The speed dialog stores speed and pitch, the player gets them; the disable box selects the plain backend. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSpeedTest {

    /**
     * Stops playback before resetting anything. It resets the controller's own speed and pitch
     * fields as well as the stored preferences, because the controller keeps copies that the
     * preferences alone would not undo.
     */
    @After
    public void tearDown() {
        PlaybackScreen.stop();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putBoolean("disablePitchAndSpeed", Boolean.FALSE);
        prefs.putBoolean("disablePitch", Boolean.TRUE);
        prefs.putFloat("playbackspeed", 1.0f);
        prefs.putFloat("playbackpitch", 1.0f);
        PlaybackController.getInstance().speed = 1.0f;
        PlaybackController.getInstance().pitch = 1.0f;
    }

    @Test
    public void speedAndPitchReachThePlayerDisableResetsThem() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 2, false);
        AppPreferences prefs = AppPreferences.getInstance();
        // disablePitch is cleared before the dialog opens; the 0.9 pitch asserted below depends on
        // the pitch seek bar being honoured.
        prefs.putBoolean("disablePitch", Boolean.FALSE);
        PlaybackController controller = PlaybackController.getInstance();

        reader.speedButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekbarWithIntervals) dialog.findViewById(R.id.level_speed_seek)).setProgress(80);
        ((SeekbarWithIntervals) dialog.findViewById(R.id.level_pitch_seek)).setProgress(20);
        // Worked pair from the assertions: speed progress 80 shows 150% and stores 1.5, and pitch
        // progress 20 stores 0.9; the values reach the preferences only once OK is clicked.
        assertTrue(((TextView) dialog.findViewById(R.id.level_speed_txt)).getText().toString().endsWith(" 150%"));
        dialog.findViewById(R.id.level_ok).performClick();
        assertEquals(1.5f, prefs.getFloat("playbackspeed", 1.0f), 0.001f);
        assertEquals(0.9f, prefs.getFloat("playbackpitch", 1.0f), 0.001f);
        assertEquals(R.drawable.lm_speed_2, PlaybackScreen.icon(reader.speedButton));

        reader.playButton.performClick();
        PlaybackScreen.waitFor("verse 1:2 playing", () -> PlaybackScreen.playing(1, 2));
        assertEquals(1.5f, controller.sonicStretcher.rate, 0.001f);
        assertEquals(0.9f, controller.sonicStretcher.pitch, 0.001f);

        reader.speedButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.disablePitchAndSpeed)).performClick();
        // The box acts at once, without OK: it stores the preference, disables the seek bar, stops
        // the reader and leaves the stretcher's code at 0. The replay then runs at rate and pitch
        // 1.0 although 1.5 is still stored.
        assertTrue(prefs.getBoolean("disablePitchAndSpeed", false));
        assertFalse(dialog.findViewById(R.id.level_speed_seek).isEnabled());
        assertFalse(reader.playing);
        assertEquals(0, controller.sonicStretcher.code);

        reader.playButton.performClick();
        PlaybackScreen.waitFor("verse 1:2 playing again", () -> PlaybackScreen.playing(1, 2));
        assertEquals(1.0f, controller.sonicStretcher.rate, 0.001f);
        assertEquals(1.0f, controller.sonicStretcher.pitch, 0.001f);
    }
}
