package app.player;

/**
 * Marker for what a WaveformView seeks through; PlayerManager is the one implementation.
 */
public interface PlaybackListener {
}
