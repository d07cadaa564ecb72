/*
 * Forwards the platform's error event to PlaybackCallback.onError, passing the MediaPlayerBackend
 * wrapper.
 */
package app.player;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final MediaPlayerBackend player;
    public final PlaybackCallback handler;
    
    public PlayerErrorListener(MediaPlayerBackend pl, PlaybackCallback errorHandler) {
        this.player = pl;
        this.handler = errorHandler;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        handler.onError(player, what, extra);
        // Returning true marks the error as handled, so the platform does not also call the
        // completion listener.
        return true;
    }
}
