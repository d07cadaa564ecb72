/*
 * Chooses a spoken translation in the spinner of the reader's options menu and plays verse 1:2. It
 * checks through Robolectric's text-to-speech shadow that the verse's translation is spoken and
 * that verse 1:3 plays only after it. tearDown clears the stored translation and the controller's
 * reciter name, since both outlive the test.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import app.database.AppPreferences;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With a spoken translation chosen, the verse's translation is spoken after its recitation, then the next verse plays. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTranslationTest {

    static final String SPOKEN = "en.sahih with vocal tts";

    @After
    public void tearDown() {
        PlaybackScreen.stop();
        AppPreferences.getInstance().putString("translater", "");
        PlaybackController.getInstance().reciterName = null;
    }

    @Test
    public void translationSpokenAfterVerseThenNextVerse() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 2, false);
        Spinner translations = (Spinner) PlaybackScreen.optionsMenu(reader).findItem(R.id.menuTranslation).getActionView();
        // The item is picked by the hash code of SPOKEN, and the choice must land in the
        // translater preference under the full name.
        PlaybackScreen.select(translations, SPOKEN.hashCode());
        assertEquals(SPOKEN, AppPreferences.getInstance().getString("translater"));

        PlaybackController controller = PlaybackController.getInstance();
        reader.playButton.performClick();
        // waitFor polls until its condition holds, so the order of the three waits is the order
        // the test requires: recitation, then speech, then the next verse.
        PlaybackScreen.waitFor("verse 1:2 playing", () -> PlaybackScreen.playing(1, 2));
        PlaybackScreen.play(1000);
        PlaybackScreen.waitFor("the translation spoken",
                () -> "Placeholder translation of verse 1:2, the basalt verse.".equals(shadowOf(controller.tts).getLastSpokenText()));
        PlaybackScreen.waitFor("verse 1:3 after the speech", () -> PlaybackScreen.playing(1, 3));
    }
}
