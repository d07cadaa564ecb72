/*
 * Forwards the platform's completion event to a PlayerCompletionCallback, passing the
 * MediaPlayerBackend wrapper instead of the raw MediaPlayer.
 */
package app.player;

import android.media.MediaPlayer;

public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaPlayerBackend player;
    public final PlayerCompletionCallback handler;
    
    public PlayerCompletionListener(MediaPlayerBackend pl, PlaybackCallback completeHandler) {
        this.player = pl;
        this.handler = completeHandler;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.handler.onComplete(player);
    }
}
