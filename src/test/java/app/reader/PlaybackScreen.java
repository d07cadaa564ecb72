/*
 * Test support shared by the playback tests. `openReader` starts the app with the sample expansion
 * file and the installed reciter, resets the playback preferences and opens the reader at a verse.
 * `waitFor` and `play` let background playback and the main looper progress, and `playing` checks
 * which verse file the current player plays. The remaining helpers build the options menu, pick
 * spinner entries, read button icons and stop playback. Every test calls `stop` in its tear-down,
 * since the controller is a single instance that lives across tests.
 */
package app.reader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageButton;
import app.database.AppPreferences;
import app.player.MediaPlayerBackend;
import app.player.PlayerManager;
import app.quran.position.Position;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.PagesActivity;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;
import standin.reciter.ReciterStandIn;

/** Test support of the playback tests: the reader opened as the user reaches it, and waits on the player. */
final class PlaybackScreen {

    /**
     * The reciter's key is stored as the "reciter" preference and is also the authority prefix of
     * the provider URIs that `playing` builds.
     */
    static final String RECITER = "com.welvetra.mquran.media.abasit";

    /**
     * Starts the app (MainActivity, which loads the book), with the sample expansion file and the reciter stand-in
     * chosen, then opens the reader at the verse sura:aya. The playback settings start from their defaults.
     */
    static PagesActivity openReader(int sura, int aya, boolean waveform) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The external directory must exist before the expansion file is installed into it;
        // MainActivity then loads the book, and `settle` lets that load finish.
        ShadowEnvironment.addExternalDir("sdcard");
        Launcher.installObb(app);
        ReciterStandIn.install(app, RECITER);
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.settle();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.putString("reciter", RECITER);
        prefs.putString("translater", "");
        // Clears the controller's kept reciter name, so the one from the preference just written
        // is used.
        PlaybackController.getInstance().reciterName = null;
        prefs.putString("prefBloc", "");
        // Every repeat level gets a count of 1 and every stop-at flag is set off, the values that
        // mean plain, unrepeated playback.
        for (String level : new String[]{"Aya", "Page", "Sura", "Quarter", "Part", "Bloc"}) {
            prefs.putInt(1, "repeat" + level);
            prefs.putBoolean("stop" + level, Boolean.FALSE);
        }
        prefs.putBoolean("disablePitchAndSpeed", Boolean.FALSE);
        prefs.putFloat("playbackspeed", 1.0f);
        prefs.putFloat("playbackpitch", 1.0f);
        prefs.putBoolean("displayWaveform", waveform);
        // The reader opens at the verse given in the "MOVE_TO" extra.
        Intent intent = new Intent(app, PagesActivity.class).putExtra("MOVE_TO", Position.ofVerse(sura, aya));
        PagesActivity activity = Robolectric.buildActivity(PagesActivity.class, intent).setup().get();
        Launcher.settle();
        return activity;
    }

    /** Runs the main looper without moving its clock until the condition holds (background threads get time). */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Tries up to 1200 times with 25 ms sleeps, about 30 seconds, and fails with the
        // description of what was awaited.
        for (int i = 0; i < 1200; i++) {
            // `idle()` runs the tasks already due without moving the clock; the sleep then gives
            // the playback threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the app's clock on by the given time (a verse's length), running what falls due. */
    static void play(int millis) {
        // Moves the main looper's clock, so that completions scheduled at a verse's end are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** True when the reciter's file of sura:aya is what the current player plays. */
    static boolean playing(int sura, int aya) {
        // False while the controller has no manager, or while its current player is missing or of
        // another kind.
        PlayerManager manager = PlaybackController.getInstance().sonicStretcher;
        Object player = manager == null ? null : manager.currentPlayer;
        if (!(player instanceof MediaPlayerBackend)) return false;
        // The file name is the sura and verse padded to three digits each: 1:2 gives "001002.mp3".
        Uri uri = Uri.parse(String.format("content://%s.zprovider/%03d%03d.mp3", RECITER, sura, aya));
        // The player must hold that source and also be playing; a prepared or paused player gives
        // false.
        return DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
                .equals(shadowOf(((MediaPlayerBackend) player).player).getDataSource())
                && ((MediaPlayerBackend) player).isPlaying();
    }

    /** The reader's options menu, built by the activity's own callback as the action bar does. */
    static android.view.Menu optionsMenu(PagesActivity reader) {
        // The menu is built and filled outside the action bar, so tests can read its items and
        // action views.
        android.view.Menu menu = new androidx.appcompat.view.menu.MenuBuilder(reader);
        reader.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Picks the spinner entry with the given id, as a touch on it does. */
    static void select(android.widget.Spinner spinner, long id) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The entry is found by id rather than by position, so tests do not depend on the
            // spinner's order.
            if (((app.bookmark.BookmarkItem) spinner.getItemAtPosition(i)).id == id) {
                spinner.setSelection(i);
                // The listener is called directly, so the choice is handled within this call, even
                // when the entry is already the selected one, as when the custom pace is chosen
                // twice.
                spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, id);
                return;
            }
        }
        fail("no spinner entry " + id);
    }

    static int icon(ImageButton button) {
        // The resource id the button's drawable was made from, compared with R.drawable ids.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Leaves no playback running and no reciter chosen for the next test. */
    static void stop() {
        PlaybackController controller = PlaybackController.getInstance();
        // Playback is stopped only when the controller has an activity and a manager, so a test
        // that never opened the reader does not fail here.
        if (controller.activity != null && controller.sonicStretcher != null) controller.stopPlayback();
        // The reciter is cleared only once the preferences are loaded.
        if (AppPreferences.getInstance().prefs != null) controller.setReciter(null);
    }
}
