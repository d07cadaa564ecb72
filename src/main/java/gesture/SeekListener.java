/*
 * Gesture listener attached to a WaveformView, inheriting every default answer of
 * SimpleOnGestureListener.
 */
package gesture;

import android.view.GestureDetector;

import com.welvetra.mquran.media.WaveformView;

/**
 * Gesture listener of the waveform. Seeking itself is done in WaveformView.onTouchEvent, so every
 * gesture keeps the default answer.
 */
public final class SeekListener extends GestureDetector.SimpleOnGestureListener {
    public final WaveformView view;

    public SeekListener(WaveformView view) {
        this.view = view;
    }
}
