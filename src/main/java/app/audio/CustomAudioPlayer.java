package app.audio;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.media.AppHelpers;
import android.util.Log;

import app.player.AudioPlayer;
import app.player.PlaybackCallback;
import app.player.PreparedHandler;

import org.vinuxproject.sonic.Sonic;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Player that decodes the source itself (MediaExtractor and MediaCodec), sends the PCM through
 * Sonic for speed and pitch, and writes the result to an AudioTrack. Listeners are called on the
 * activity's UI thread, as MediaPlayer calls them.
 */
public final class CustomAudioPlayer extends AudioPlayer implements Runnable {

    public final Activity activity;
    public MediaExtractor extractor;
    public MediaCodec codec;
    public AudioTrack track;
    public Sonic sonic;
    public Thread thread;
    public PlaybackCallback completionListener;
    public PlaybackCallback errorListener;
    public PreparedHandler preparedListener;
    public int streamType = AudioManager.STREAM_MUSIC;
    public float speed = 1.0f;
    public float pitch = 1.0f;
    public float volume = 1.0f;
    public long durationUs;
    public volatile long positionUs;
    public volatile long seekUs = -1;
    public volatile boolean playing;
    public volatile boolean stopped;

    public CustomAudioPlayer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getPosition() {
        return (int) (positionUs / 1000);
    }

    @Override
    public int getDuration() {
        return (int) (durationUs / 1000);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void pause() {
        playing = false;
        if (track != null) {
            track.pause();
        }
    }

    /**
     * Keeps the values and prepares on a worker thread; the prepared or error listener follows.
     */
    @Override
    public void setSpeedAndPitch(float rate, float pitch) {
        this.speed = rate;
        this.pitch = pitch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    prepare();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            preparedListener.handlePrepared(CustomAudioPlayer.this);
                        }
                    });
                } catch (Exception ex) {
                    AppHelpers.log(Log.ERROR, "SONIC", "Unable to prepare", ex);
                    postError();
                }
            }
        }).start();
    }

    public void prepare() throws IOException {
        MediaFormat format = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            if (trackFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        if (format == null) {
            throw new IOException("No audio track");
        }
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        sonic = new Sonic(sampleRate, channels);
        sonic.setSpeed(speed);
        sonic.setPitch(pitch);
        int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(streamType, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                size * 2, AudioTrack.MODE_STREAM);
        track.setStereoVolume(volume, volume);
    }

    public void postError() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorListener.onError(CustomAudioPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        });
    }

    /**
     * Decode loop: compressed samples in, PCM through Sonic, out to the track. At the end the
     * completion listener is called once the track has played what it was given.
     */
    @Override
    public void run() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] pcm = new byte[0];
        byte[] processed = new byte[8192];
        boolean inputDone = false;
        boolean outputDone = false;
        long written = 0;
        try {
            while (!stopped && !outputDone) {
                if (!playing) {
                    Thread.sleep(20);
                    continue;
                }
                if (seekUs >= 0) {
                    extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                    codec.flush();
                    positionUs = seekUs;
                    seekUs = -1;
                    inputDone = false;
                }
                if (!inputDone) {
                    int inIndex = codec.dequeueInputBuffer(10000);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffers()[inIndex];
                        int n = extractor.readSampleData(buffer, 0);
                        if (n < 0) {
                            codec.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inIndex, 0, n, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, 10000);
                if (outIndex >= 0) {
                    if (info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffers()[outIndex];
                        if (pcm.length < info.size) {
                            pcm = new byte[info.size];
                        }
                        buffer.position(info.offset);
                        buffer.get(pcm, 0, info.size);
                        sonic.putBytes(pcm, info.size);
                        positionUs = info.presentationTimeUs;
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sonic.flush();
                        outputDone = true;
                    }
                    int n;
                    while ((n = sonic.receiveBytes(processed, processed.length)) > 0) {
                        track.write(processed, 0, n);
                        written += n;
                    }
                }
            }
            if (outputDone && !stopped) {
                long frames = written / 2 / sonic.getNumChannels();
                while (!stopped && track.getPlaybackHeadPosition() < frames && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    Thread.sleep(20);
                }
                playing = false;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completionListener.onComplete(CustomAudioPlayer.this);
                    }
                });
            }
        } catch (Exception ex) {
            AppHelpers.log(Log.ERROR, "SONIC", "Playback failed", ex);
            playing = false;
            postError();
        }
    }

    @Override
    public void release() {
        reset();
    }

    /**
     * Stops the loop and frees the decoder and the track, so a new source can be set.
     */
    @Override
    public void reset() {
        stop();
        if (thread != null) {
            try {
                thread.join(500);
            } catch (InterruptedException e) {
            }
            thread = null;
        }
        if (codec != null) {
            codec.release();
            codec = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (track != null) {
            track.release();
            track = null;
        }
        sonic = null;
        positionUs = 0;
        durationUs = 0;
        seekUs = -1;
        stopped = false;
    }

    /**
     * A finished player waits in the pool without holding its decoder and track.
     */
    @Override
    public void onIdle() {
        reset();
    }

    @Override
    public void setStreamMusic() {
        streamType = AudioManager.STREAM_MUSIC;
    }

    @Override
    public void seekTo(int msec) {
        seekUs = msec * 1000L;
    }

    @Override
    public void setSourceUri(Activity context, Uri uri) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(context, uri, null);
    }

    @Override
    public void setSourceFd(FileDescriptor assetFileDescriptor, long startOffset, long length) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(assetFileDescriptor, startOffset, length);
    }

    @Override
    public void setSourcePath(String srcPath) throws IOException {
        extractor = new MediaExtractor();
        extractor.setDataSource(srcPath);
    }

    @Override
    public void setCompletionListener(PlaybackCallback completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void setErrorListener(PlaybackCallback errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setPreparedListener(PreparedHandler preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * The rate is the playback speed; it applies at once.
     */
    @Override
    public void setRate(float rate) {
        speed = rate;
        if (sonic != null) {
            sonic.setSpeed(rate);
        }
    }

    @Override
    public void setPitch(float pitch) {
        this.pitch = pitch;
        if (sonic != null) {
            sonic.setPitch(pitch);
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        volume = leftVolume;
        if (track != null) {
            track.setStereoVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void start() {
        playing = true;
        track.play();
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    @Override
    public void stop() {
        playing = false;
        stopped = true;
        if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
            track.stop();
        }
    }
}
