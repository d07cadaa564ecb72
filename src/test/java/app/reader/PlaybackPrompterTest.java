/*
 * Exercises the reader's prompter, the band that moves down the page, through the pace spinner in
 * the options menu. Each test opens the reader at verse 1:1 with `PlaybackScreen.openReader` and
 * picks pace entries by id with `PlaybackScreen.select`. It then waits on the playback
 * controller's current page and on the prompter controller's delay, thread and band position. The
 * tear-down stops any playback so the next test starts clean.
 */
package app.reader;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import app.database.AppPreferences;
import org.robolectric.shadows.ShadowAlertDialog;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The prompter spinner runs the band at the chosen pace down the page, then turns to the next page; a custom pace
 * is asked for and kept; a page turned by the user stops and hides the band.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPrompterTest {

    @After
    public void tearDown() {
        PlaybackScreen.stop();
    }

    @Test
    public void bandRunsDownThePageThenTurnsIt() throws Exception {
        // Opens at verse 1:1 without the waveform display, which puts the reader on page index 0.
        PagesActivity reader = PlaybackScreen.openReader(1, 1, false);
        PlaybackController controller = PlaybackController.getInstance();
        assertEquals(0, controller.currentPage.number);
        // The pace spinner is the action view of the menuScroll item in a menu built by the
        // activity's own callback.
        Spinner pace = (Spinner) PlaybackScreen.optionsMenu(reader).findItem(R.id.menuScroll).getActionView();
        try {
            PlaybackScreen.select(pace, 3);
            // Entry 3 sets a 20 ms step delay on the prompter controller.
            assertEquals(20, reader.prompterController.delayMillis);
            PlaybackScreen.waitFor("the next page", () -> controller.currentPage.number == 1);
        } finally {
            // Puts the spinner back on entry 0 whether or not the wait for the page turn
            // succeeded.
            PlaybackScreen.select(pace, 0);
        }
    }

    @Test
    public void customPaceThenUserTurnsPageStopsTheBand() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 1, false);
        PlaybackController controller = PlaybackController.getInstance();
        Spinner pace = (Spinner) PlaybackScreen.optionsMenu(reader).findItem(R.id.menuScroll).getActionView();
        // Entry 100 does not set a pace; it opens a dialog whose view is an EditText for the
        // custom value.
        PlaybackScreen.select(pace, 100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("30");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the dialog's button without moving the clock.
        PlaybackScreen.play(0);
        // The typed pace is kept as a string preference and applied as the delay in milliseconds.
        assertEquals("30", AppPreferences.getInstance().getString("prompterCustom"));
        assertEquals(30, reader.prompterController.delayMillis);
        // an empty pace is refused: the one set stays
        PlaybackScreen.select(pace, 100);
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(empty).getView()).setText("");
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("30", AppPreferences.getInstance().getString("prompterCustom"));
        assertEquals(30, reader.prompterController.delayMillis);
        PageView band = reader.prompterController.prompter;
        // The band has started once its position is past the page's minimum.
        PlaybackScreen.waitFor("the band moving", () -> band.prompterPos > band.getPrompterYMin());

        // Turning back one page stands for a page turned by the user rather than by the band.
        controller.pager.setCurrentItem(controller.pager.getCurrentItem() - 1);
        PlaybackScreen.waitFor("the band stopped", () -> reader.prompterController.thread == null);
        PlaybackScreen.play(100);
        // After the clock moves by 100 ms the band stays hidden, with its position at -1.
        assertEquals(-1, band.prompterPos);
    }
}
