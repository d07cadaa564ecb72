/*
 * Runs one of two delayed steps for a ForwardingTouchListener, chosen by kind. Both read the
 * listener's view. Kind 1 also clears the listener's pending steps and sets its dragging flag, so
 * the listener must already hold its view when either step is posted.
 */
package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/**
 * The two delayed steps of ForwardingTouchListener (appcompat keeps its own pair package-private):
 * kind 0 stops the parent from intercepting after the tap timeout, kind 1 starts forwarding on a
 * long press.
 */
public final class LongPressRunnable implements Runnable {
    public final ForwardingTouchListener listener;
    public final int kind;

    public LongPressRunnable(ForwardingTouchListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        final View view = listener.view;
        if (kind == 0) {
            // A detached view has no parent, and then there is nothing to tell.
            if (view.getParent() != null) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
            }
            return;
        }
        // Pending steps are cleared first so no second step fires after this one.
        listener.cancelPending();
        // A long-clickable view handles the long press itself, and a disabled view or a refused
        // forward means no drag starts.
        if (!view.isEnabled() || view.isLongClickable() || !listener.canForwardTouch()) {
            return;
        }
        view.getParent().requestDisallowInterceptTouchEvent(true);
        final long now = SystemClock.uptimeMillis();
        // A synthetic ACTION_CANCEL at time now makes the view drop its own pressed and tracking
        // state before the touches go elsewhere; recycle then returns the event to the pool.
        final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
        view.onTouchEvent(cancel);
        cancel.recycle();
        listener.dragging = true;
    }
}
