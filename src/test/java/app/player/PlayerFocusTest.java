package app.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import app.reader.IndexHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Audio focus: a call pauses the verse and the regained focus resumes it; a duck lowers it; a lasting loss stops it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFocusTest {

    @Test
    public void focusChangesPauseResumeDuckAndStop() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/verse.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlayerManager manager = new IndexHolder(0);
        manager.rate = 1.0f;
        manager.pitch = 1.0f;
        MediaPlayerBackend player = (MediaPlayerBackend) manager.obtainPlayer(null);
        player.setSourcePath("/verse.mp3");
        player.player.prepare();
        manager.startPlayer(player);
        assertTrue(player.isPlaying());

        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player.isPlaying());
        assertTrue(shadowOf(player.player).getLeftVolume() < 0.2f);
        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
    }
}
