/*
 * Keeps a pool of audio players and moves each audio source through three insertion-ordered maps.
 * pendingSources holds queued sources. prepareNext takes the first one, moves it into preparing,
 * and starts preparation. PreparedHandler then either starts the player, when its key equals
 * playingId, or caches it in prepared, and calls prepareNext again. So the sources are prepared
 * one after another. Finished, stopped and recycled players go to idlePlayers, and obtainPlayer
 * reuses them before creating new ones. Audio focus changes pause, duck or resume the current
 * player.
 */
package app.player;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.AppHelpers;

import app.audio.CustomAudioPlayer;
import app.reader.BackendPlayerManager;
import app.reader.PlaybackController;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class PlayerManager implements PlaybackListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * The same key follows a source through all three maps. It is removed from one map before, or
     * as, it is added to the next.
     */
    public final LinkedHashMap pendingSources = new LinkedHashMap();
    public final LinkedHashMap preparing = new LinkedHashMap();
    public final LinkedHashMap prepared = new LinkedHashMap();
    public final LinkedList idlePlayers = new LinkedList();

    /**
     * Key of the source that should start as soon as its preparation finishes; PreparedHandler
     * compares it with the prepared entry's key.
     */
    public Integer playingId;
    public AudioPlayer currentPlayer;
    public Float pitch;
    // The playback speed.
    public Float rate;
    
    /**
     * Reuses the oldest idle player when one exists. A still-playing player is stopped first, then
     * reset, so it can take a new source. Pitch and rate are reapplied in both branches.
     */
    public final synchronized AudioPlayer obtainPlayer(Activity context) {
        final LinkedList i = idlePlayers;
        if (i.size() > 0) {
            final AudioPlayer player = (AudioPlayer) i.remove(0);
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.setPitch(pitch);
            player.setRate(rate);
            return player;
        }
        AppHelpers.debug("PMP", "Create new player");
        final AudioPlayer p;
        // Every subclass must be a BackendPlayerManager or this cast throws. Code 0 picks the
        // platform MediaPlayer backend; any other value picks CustomAudioPlayer.
        switch (((BackendPlayerManager) this).code) {
        case 0:
            p = new MediaPlayerBackend();
            break;
        default:
            p = new CustomAudioPlayer(context);
        }
        p.setPitch(pitch);
        p.setRate(rate);
        p.reset();
        return p;
    }

    public final void releaseCurrent() {
        final AudioPlayer currentPlayer = this.currentPlayer;
        if (currentPlayer == null) {
            return;
        }
        if (currentPlayer.isPlaying()) {
            // A playing player is stopped and pooled after a short delay on a separate thread.
            // Meanwhile currentPlayer is cleared at once, so the next player can start.
            new StopAndRecycleThread(this, currentPlayer).start();
        } else {
            idlePlayers.add(currentPlayer);
        }
        this.currentPlayer = null;
    }

    public final synchronized void prepareNext(Activity activity,
            PlaybackController fallbackController,
            PlaybackController controller) throws IOException {
        if (pendingSources.size() > 0) {
            // LinkedHashMap keeps insertion order, so the first entry is the oldest queued source.
            final Map.Entry e = (Map.Entry) pendingSources.entrySet().iterator().next();
            AppHelpers.debug("PMP", "Preparing " + e.getValue());
            final AudioPlayer mp = obtainPlayer(activity);
            final Object value = e.getValue();
            try {
                if (value instanceof AssetFileDescriptor) {
                    final AssetFileDescriptor assetFileDescriptor = (AssetFileDescriptor) value;
                    // The stream type is set before the data source, as MediaPlayer requires it
                    // before preparation.
                    mp.setStreamMusic();
                    mp.setSourceFd(assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                } else if (value instanceof Uri) {
                    mp.setStreamMusic();
                    mp.setSourceUri(activity, (Uri) value);
                } else if (value instanceof String) {
                    mp.setStreamMusic();
                    mp.setSourcePath((String) value);
                }
            } catch (final IOException ex) {
                // The player goes back to the pool; the entry stays pending.
                idlePlayers.add(mp);
                throw ex;
            }
            // All three listeners are set before setSpeedAndPitch, since that call starts
            // preparation and a callback could otherwise be missed.
            mp.setPreparedListener(new PreparedHandler(this, e, controller,
                    activity, fallbackController));
            mp.setErrorListener(new PlaybackCallback(this, e));
            mp.setCompletionListener(new PlaybackCallback(this,
                    fallbackController));
            // The entry leaves pendingSources only after its source is set without error, so a
            // failed source stays queued.
            pendingSources.remove(e.getKey());
            mp.setSpeedAndPitch(rate, pitch);
            // The entry is added to preparing after preparation begins; PreparedHandler and
            // PlaybackCallback.onError remove it by key.
            preparing.put(e.getKey(), mp);
        }
    }

    /**
     * Stops at once: the current player is stopped and pooled, nothing more is queued or awaited,
     * and players prepared ahead are released.
     */
    public final synchronized void stop() {
        pendingSources.clear();
        playingId = null;
        // Players prepared ahead are released, not pooled.
        for (Object player : prepared.values()) {
            ((AudioPlayer) player).release();
        }
        prepared.clear();
        final AudioPlayer player = currentPlayer;
        currentPlayer = null;
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            idlePlayers.add(player);
        }
    }

    public final void startPlayer(AudioPlayer player) {
        // The previous player is pooled, or stopped after a delay if still playing, before it is
        // replaced.
        releaseCurrent();
        currentPlayer = player;
        // Clearing playingId keeps a later-prepared player from also starting itself.
        playingId = null;
        player.setPitch(pitch);
        currentPlayer.setRate(rate);
        player.start();
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (currentPlayer == null) {
            return;
        }
        // Gain resumes at full volume, any loss but a duckable one pauses (a stopped player could
        // not start again without a new preparation), and a duckable loss drops volume to 10%.
        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
            if (!currentPlayer.isPlaying()) {
                currentPlayer.start();
            }
            // Volume is restored on every gain, which undoes the 10% duck set below.
            currentPlayer.setVolume(1.0f, 1.0f);
            break;
        case AudioManager.AUDIOFOCUS_LOSS:
            if (currentPlayer.isPlaying()) {
                try {
                    currentPlayer.pause();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            if (currentPlayer.isPlaying()) {
                try {
                    currentPlayer.pause();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            if (currentPlayer.isPlaying()) {
                currentPlayer.setVolume(0.1f, 0.1f);
            }
            break;
        }
    }
}
