/*
 * Pinch zoom for a form: each scale step updates one running factor and applies it to the scroll
 * view's first child.
 */
package display;

import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Pinch zoom of a form: scales the scroll view's content between half and three times its size.
 */
public final class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ViewGroup container;
    public final ScrollView scrollView;
    /**
     * Kept across gestures, so a new pinch continues from the last zoom.
     */
    public float scale = 1.0f;

    public ZoomListener(ViewGroup container, ScrollView scrollView) {
        this.container = container;
        this.scrollView = scrollView;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Clamped to [0.5, 3]: at 2.8 a factor of 1.2 gives 3.36, kept at 3.0.
        scale = Math.max(0.5f, Math.min(3.0f, scale * detector.getScaleFactor()));
        if (scrollView.getChildCount() > 0) {
            View content = scrollView.getChildAt(0);
            // A top-left pivot keeps the content anchored at the scroll origin while it grows or
            // shrinks.
            content.setPivotX(0.0f);
            content.setPivotY(0.0f);
            content.setScaleX(scale);
            content.setScaleY(scale);
        }
        // Returning true marks the event handled, so the detector measures the next factor from
        // this span.
        return true;
    }
}
