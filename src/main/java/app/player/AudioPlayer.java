/*
 * Declares the playback operations that PlayerManager and its callbacks use, so the platform
 * MediaPlayer backend and CustomAudioPlayer can be driven the same way. PlayerManager resets a
 * player, sets a source and the three listeners, then calls setSpeedAndPitch, which in
 * MediaPlayerBackend also begins asynchronous preparation.
 */
package app.player;

import android.app.Activity;
import android.net.Uri;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class AudioPlayer {

    public abstract int getPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract void pause();

    public abstract void setSpeedAndPitch(float rate, float pitch);

    public abstract void release();

    public abstract void reset();

    /**
     * PlaybackCallback.onComplete calls this last, after the player is already back in the idle
     * pool.
     */
    public abstract void onIdle();

    public abstract void setStreamMusic();

    public abstract void seekTo(int msec);

    public abstract void setSourceUri(Activity context, Uri uri) throws IOException;

    public abstract void setSourceFd(FileDescriptor assetFileDescriptor,
            long startOffset, long length) throws IOException;

    public abstract void setSourcePath(String srcPath) throws IOException;

    public abstract void setCompletionListener(PlaybackCallback completionListener);

    public abstract void setErrorListener(PlaybackCallback errorListener);

    public abstract void setPreparedListener(PreparedHandler preparedListener);

    public abstract void setRate(float rate);

    public abstract void setPitch(float pitch);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void start();

    public abstract void stop();

}
