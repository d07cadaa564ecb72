/*
 * Handles two kinds of player event, depending on how it was built. As a completion listener its
 * payload is a PlaybackController. It returns the finished player to the idle pool, then speaks
 * the controller's utterance through text to speech, or moves on with playCurrent. As an error
 * listener its payload is the source entry from PlayerManager.prepareNext. It drops that entry
 * from the preparing map and releases the player. Using the wrong payload for a callback makes its
 * cast throw.
 */
package app.player;

import android.os.Build;
import android.support.v4.media.AppHelpers;

import app.reader.PlaybackController;
import app.reader.SpeechDoneListener;
import app.reader.SpeechUtils;

import java.util.Map;

public final class PlaybackCallback implements PlayerCompletionCallback {

    public final PlayerManager manager;
    // The source entry for error callbacks, the controller for completion callbacks.
    public final Object payload;
    
    public PlaybackCallback(PlayerManager owner, Object tag) {
        super();
        manager = owner;
        payload = tag;
    }
    
    @Override
    public final void onComplete(AudioPlayer player) {
        final PlayerManager playerMaster = manager;
        // The finished player is pooled before anything else, so playCurrent below can reuse it
        // through obtainPlayer.
        playerMaster.idlePlayers.add(player);
        final AudioPlayer currentPlayer = playerMaster.currentPlayer;
        // currentPlayer is cleared only when it is this player, so a player started meanwhile is
        // not detached.
        if (currentPlayer == player) {
            playerMaster.currentPlayer = null;
        }
        final PlaybackController c = (PlaybackController) payload;
        final String id = c.utteranceId;
        // A null utteranceId, or an API below 15, skips speech and goes straight to playCurrent.
        if (id != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                boolean sayIt = true;
                // With no reciter name, speech always happens. With a reciter name, speech happens
                // only when the name ends with " with vocal tts". For example, "Reader with vocal
                // tts" speaks, and "Reader" goes to playCurrent.
                if (c.reciterName != null) {
                    sayIt = c.reciterName.endsWith(" with vocal tts");
                }
                if (sayIt) {
                    sayIt = false;
                    c.utteranceListener = new SpeechDoneListener(c);
                    System.out.println("setOnUtteranceProgressListener");
                    SpeechUtils.setUtteranceListener(c.tts, c.utteranceListener);
                    // The utteranceId is the text that is spoken. The listener installed just
                    // above gets the speech progress events.
                    final int r = c.tts.speak(id, 0, c.utteranceParams);
                    // A result of -1 counts as failure and falls back to playCurrent, so playback
                    // continues without speech.
                    if (r == -1) {
                        AppHelpers.error("TTS", "Error in converting Text to Speech!");
                        sayIt = false;
                    } else {
                        sayIt = true;
                    }
                }
                if (sayIt == false) {
                    c.playCurrent();
                }
            } else {
                c.playCurrent();
            }
        } else {
            c.playCurrent();
        }
        player.onIdle();
    }
    
    public final void onError(AudioPlayer mp, int what, int extra) {
        final Map.Entry e = (Map.Entry) payload;
        AppHelpers.debug("PMP", "Prep impossible for " + e.getValue() + " WHAT " + what + " EXTRA " + extra);
        // Removed by key, so a later prepareNext never sees this source as still preparing; the
        // player is released rather than pooled, since it failed.
        manager.preparing.remove(e.getKey());
        mp.release();
    }
}
