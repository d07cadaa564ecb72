/*
 * Drives a player manager directly through audio focus changes and through a failed source, with
 * the platform media player replaced by Robolectric's shadow. The first test starts one player and
 * then feeds focus events in sequence: a transient loss, a regain, a duck, a permanent loss and a
 * regain, checking the playing state and volume after each. The second test checks what the
 * manager's pools hold after preparing a source that throws.
 */
package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import app.reader.BackendPlayerManager;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio focus: a call pauses the verse and the regained focus resumes it; a duck lowers it; a lasting loss halts it
 * until the focus comes back. A source that cannot be opened gives its player back.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerFocusTest {

    @Test
    public void focusChangesPauseResumeDuckAndStop() throws Exception {
        // Registers a 5000 ms medium under the path, so that setting it as the data source and
        // preparing it succeed in the shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/verse.mp3"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        PlayerManager manager = new BackendPlayerManager(0);
        manager.rate = 1.0f;
        manager.pitch = 1.0f;
        // The manager hands out its player as a MediaPlayerBackend, whose platform player the test
        // reaches through the `player` field.
        MediaPlayerBackend player = (MediaPlayerBackend) manager.obtainPlayer(null);
        // a call the player's state does not allow throws, as the platform's player refuses it
        shadowOf(player.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        player.setSourcePath("/verse.mp3");
        // Prepares the platform player by hand before the manager starts it, because with ASSERT
        // behaviour a start from an unprepared state would throw.
        player.player.prepare();
        manager.startPlayer(player);
        assertTrue(player.isPlaying());

        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player.isPlaying());
        // A duck keeps the verse playing and only lowers the volume, to below 0.2 here.
        assertTrue(shadowOf(player.player).getLeftVolume() < 0.2f);
        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        // Even after a lasting loss, regaining the focus starts the same player again.
        manager.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
    }

    @Test
    public void aSourceThatCannotBeOpenedLeavesItsPlayerInThePool() throws Exception {
        // Setting this path as a data source throws the given IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/gone.mp3"), new IOException("gone"));
        PlayerManager manager = new BackendPlayerManager(0);
        manager.rate = 1.0f;
        manager.pitch = 1.0f;
        // The source waits in the pending map under key 1 until a player is prepared for it.
        manager.pendingSources.put(1, "/gone.mp3");
        try {
            manager.prepareNext(null, null, null);
            fail();
        } catch (IOException expected) {
        }
        // After the failure, the player has gone back to the idle pool and the source is still
        // pending under its key.
        assertEquals(1, manager.idlePlayers.size());
        assertTrue(manager.pendingSources.containsKey(1));
    }
}
