/*
 * Forwards the platform's prepared event to PreparedHandler.handlePrepared, passing the
 * MediaPlayerBackend wrapper.
 */
package app.player;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayerBackend player;
    public final PreparedHandler handler;
    
    public PlayerPreparedListener(MediaPlayerBackend pl, PreparedHandler preparedHandler) {
        this.player = pl;
        this.handler = preparedHandler;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        handler.handlePrepared(player);
    }
}
