/*
 * Passes every touch of a view to a ScaleGestureDetector while leaving the view's own handling
 * untouched.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/** Kind 1: feeds the touches of a view to a scale gesture detector and lets the view handle them too. */
public final class ScaleTouchListener implements View.OnTouchListener {
    public final int kind;
    public final ScaleGestureDetector detector;

    public ScaleTouchListener(int kind, ScaleGestureDetector detector) {
        this.kind = kind;
        this.detector = detector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        // Returning false keeps the touch unconsumed, so scrolling and clicks of the view still
        // work alongside the pinch.
        return false;
    }
}
