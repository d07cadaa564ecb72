/*
 * Adapts the platform MediaPlayer to AudioPlayer. Most methods pass straight through to the
 * wrapped player. setSpeedAndPitch applies speed and pitch, where the platform supports them, and
 * then begins asynchronous preparation, so PlayerManager must set the source and listeners before
 * calling it. Each listener setter wraps the given callback in an adapter that passes this
 * wrapper, not the raw MediaPlayer, to the callback. That lets the callbacks pool the player and
 * compare it with PlayerManager.currentPlayer.
 */
package app.player;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import app.compat.PlaybackParamsHelper;

import java.io.FileDescriptor;
import java.io.IOException;

public final class MediaPlayerBackend extends AudioPlayer {
    
    /**
     * One MediaPlayer for this wrapper's whole life; after release() it is not used again, because
     * PlaybackCallback.onError and PlayerManager.stop release players without returning them to
     * the pool.
     */
    public final MediaPlayer player = new MediaPlayer();
    
    @Override
    public int getPosition() {
        return player.getCurrentPosition();
    }
    
    @Override
    public int getDuration() {
        return player.getDuration();
    }
    
    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }
    
    @Override
    public void pause() {
        player.pause();
    }
    
    @Override
    public void setSpeedAndPitch(float rate, float pitch) {
        // PlaybackParams exist only from API 23 (M). On older devices the player prepares at
        // normal speed and pitch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final PlaybackParams params = player.getPlaybackParams();
            PlaybackParamsHelper.setSpeed(params, rate);
            PlaybackParamsHelper.setPitch(params, pitch);
            // Params must be set before prepareAsync below, so the prepared player already runs at
            // the chosen rate.
            player.setPlaybackParams(params);
        }
        // Preparation finishes asynchronously; the result arrives through the listener set by
        // setPreparedListener, which PlayerManager.prepareNext installs before calling this.
        player.prepareAsync();
    }
    
    @Override
    public void release() {
        player.release();
    }
    
    @Override
    public void reset() {
        player.reset();
    }
    
    @Override
    public void onIdle() {
    }
    
    @Override
    public void setStreamMusic() {
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    
    @Override
    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    @Override
    public void setSourceUri(Activity context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    @Override
    public void setSourceFd(FileDescriptor assetFileDescriptor,
            long startOffset, long length) throws IOException {
        player.setDataSource(assetFileDescriptor, startOffset, length);
    }

    @Override
    public void setSourcePath(String srcPath) throws IOException {
        player.setDataSource(srcPath);
    }

    @Override
    public void setCompletionListener(PlaybackCallback completionListener) {
        // Fires when playback ends and hands this wrapper to the callback, which returns it to the
        // idle pool.
        player.setOnCompletionListener(new PlayerCompletionListener(this, completionListener));
    }
    
    @Override
    public void setErrorListener(PlaybackCallback errorListener) {
        // The adapter returns true to the platform, so a failed preparation does not also fire the
        // completion listener.
        player.setOnErrorListener(new PlayerErrorListener(this, errorListener));
    }
    
    @Override
    public void setPreparedListener(PreparedHandler preparedListener) {
        player.setOnPreparedListener(new PlayerPreparedListener(this, preparedListener));
    }
    
    @Override
    public void setRate(float rate) {
    }
    
    @Override
    public void setPitch(float pitch) {
    }
    
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }
    
    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }
}
