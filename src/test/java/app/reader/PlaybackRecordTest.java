/*
 * Drives the record action from the options menu through the reader's action mode. The package
 * manager is taught that a recorder activity answers the record intent, so the reader can start it
 * for a result. The recording's content URI is then handed back as the result, and the reader's
 * own media player plays it. Each step is checked by which action items are visible: pause while
 * the recorder is asked and while playing, play once a recording is ready or has ended, or when
 * its file has gone.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.TextView;
import com.welvetra.mquran.PagesActivity;
import java.io.IOException;
import com.welvetra.mquran.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The record action asks the recorder app for a recording; the recording it returns plays back from the action mode. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRecordTest {

    @After
    public void tearDown() {
        PlaybackScreen.stop();
    }

    @Test
    public void recordThenPlayBack() throws Exception {
        PagesActivity reader = PlaybackScreen.openReader(1, 1, false);
        // Registers an activity for the record-sound action, so the reader finds an app that can
        // handle it.
        Intent record = new Intent("android.provider.MediaStore.RECORD_SOUND");
        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = "standin.recorder";
        recorder.activityInfo.name = "standin.recorder.Record";
        shadowOf(reader.getPackageManager()).addResolveInfoForIntent(record, recorder);

        // The menuRecord item opens the action mode, whose menu the reader keeps in `actionMenu`.
        reader.onOptionsItemSelected(PlaybackScreen.optionsMenu(reader).findItem(R.id.menuRecord));
        Menu actions = reader.actionMenu;
        actions.performIdentifierAction(R.id.menu_record, 0);
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals("android.provider.MediaStore.RECORD_SOUND", asked.intent.getAction());
        assertEquals(6587, asked.requestCode);
        // While the recorder is asked, the pause item is shown.
        assertTrue(actions.findItem(R.id.menu_pause).isVisible());

        // the recorder app answers with its recording
        Uri recording = Uri.parse("content://media/external/audio/media/7");
        // Every source is reported as 3000 ms long, so the recording prepares in the shadow
        // player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(recording));
        assertTrue(actions.findItem(R.id.menu_play).isVisible());

        actions.performIdentifierAction(R.id.menu_play, 0);
        // The reader's player takes the returned content URI as its data source.
        assertEquals(DataSource.toDataSource(reader, recording), shadowOf(reader.mediaPlayer).getDataSource());
        assertTrue(reader.mediaPlayer.isPlaying());
        // During playback the play item is hidden.
        assertFalse(actions.findItem(R.id.menu_play).isVisible());
        // Moving the clock by the recording's length ends playback, which shows play again and
        // hides pause.
        PlaybackScreen.play(3000);
        assertFalse(reader.mediaPlayer.isPlaying());
        assertTrue(actions.findItem(R.id.menu_play).isVisible());
        assertFalse(actions.findItem(R.id.menu_pause).isVisible());

        // the recording is deleted meanwhile: play tells so and the reader goes on
        ShadowMediaPlayer.addException(DataSource.toDataSource(reader, recording), new IOException("deleted"));
        actions.performIdentifierAction(R.id.menu_play, 0);
        // Runs the posted work without moving the clock, which shows the toast.
        PlaybackScreen.play(0);
        // The toast uses a custom view, so its text is read from the R.id.text view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(reader.getString(R.string.no_audio_file), toast.getText().toString());
        // After the failure, the play item stays available.
        assertTrue(actions.findItem(R.id.menu_play).isVisible());
    }
}
