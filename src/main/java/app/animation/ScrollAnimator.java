package app.animation;

import android.os.SystemClock;

import app.reader.PageView;

/**
 * Pans a page view by (dx, dy) over the given time, easing out, one step per frame on the view's
 * handler. Posted by PlaybackController.playSegment to bring the recited line into view.
 */
public final class ScrollAnimator implements Runnable {

    public final PageView view;
    public final double durationMillis;
    public final long startMillis;
    public final float dx;
    public final float dy;
    public float doneX;
    public float doneY;

    public ScrollAnimator(PageView view, double durationMillis, long startMillis, float dx, float dy) {
        this.view = view;
        this.durationMillis = durationMillis;
        this.startMillis = startMillis;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        double t = Math.min(1.0, Math.max(0, System.currentTimeMillis() - startMillis) / durationMillis);
        float eased = (float) (t * (2 - t));
        float x = dx * eased;
        float y = dy * eased;
        view.panBy(x - doneX, y - doneY);
        doneX = x;
        doneY = y;
        if (t < 1.0) {
            view.handler.postAtTime(this, SystemClock.uptimeMillis() + 16);
        }
    }
}
