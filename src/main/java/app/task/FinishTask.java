/*
 * The play thread is captured once, when the task is built, so it must be constructed after
 * controller.playThread is set. run is meant for a background thread: it sleeps between updates
 * and redraws through postInvalidate.
 */
package app.task;

import app.player.AudioPlayer;
import app.reader.PlaybackController;
import app.reader.PlaybackThread;

import com.welvetra.mquran.media.WaveformView;

/**
 * Kind 14: keeps the waveform's position line on the playing verse. Started by PlayerUriTask for
 * the play thread that made it, it copies the player's position and length into the view about
 * ten times a second and ends once another play thread (or none) has taken over.
 */
public final class FinishTask implements Runnable {

    public final int kind;
    public final PlaybackController controller;
    public final PlaybackThread thread;

    public FinishTask(int kind, PlaybackController controller) {
        this.kind = kind;
        this.controller = controller;
        this.thread = controller.playThread;
    }

    @Override
    public void run() {
        // The comparison is by identity; a null thread at construction ends the task at once.
        while (controller.playThread == thread && thread != null) {
            WaveformView view = controller.waveformView;
            AudioPlayer player = controller.sonicStretcher == null ? null : controller.sonicStretcher.currentPlayer;
            // Updates are skipped while no view, stretcher or player exists or the player is
            // paused, but the loop keeps waiting.
            if (view != null && player != null && player.isPlaying()) {
                view.playPosition = player.getPosition();
                view.playLength = player.getDuration();
                view.postInvalidate();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the task even while its play thread is still current.
                return;
            }
        }
    }
}
