/*
 * Watches touches on a source view and, once a press drags out of that view, forwards the rest of
 * the gesture to a popup's list. While not dragging, a press posts two delayed LongPressRunnable
 * tasks, and leaving the view's bounds plus the touch slop starts a drag when canForwardTouch
 * agrees. While dragging, each event is moved from the view's coordinates into the list's and
 * passed to it. The drag ends when an event is not forwarded, for example on up or cancel, and
 * dismissPopup is called. The dragging field carries this state from one onTouch call to the next.
 */
package app.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import android.widget.ListView;

import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.widget.MenuPopupWindow;

public abstract class ForwardingTouchListener implements View.OnTouchListener, View.OnAttachStateChangeListener {
    
    public final View view;
    
    public LongPressRunnable disallowIntercept;
    public LongPressRunnable triggerLongPress;
    
    public final float touchSlop;
    public final int tapTimeout;
    public final int longPressTimeout;
    
    /**
     * Reused for every getLocationOnScreen call, so forwarding does not allocate an array per
     * event.
     */
    public final int[] locationBuffer = new int[2];
    
    /**
     * Set on down and used to find the same finger in later move events and when forwarding; reset
     * to -1 on detach.
     */
    public int activePointerId;
    
    /**
     * Holds the previous onTouch result: true while events are being forwarded to the popup list.
     */
    public boolean dragging;
    
    /**
     * Removes both delayed tasks if they were ever created; a null field means the task was never
     * posted.
     */
    public final void cancelPending() {
        final LongPressRunnable triggerLongPress = this.triggerLongPress;
        final View view = this.view;
        if (triggerLongPress != null) {
            view.removeCallbacks(triggerLongPress);
        }
        final LongPressRunnable disallowIntercept = this.disallowIntercept;
        if (disallowIntercept != null) {
            view.removeCallbacks(disallowIntercept);
        }
    }

    public ForwardingTouchListener(View src) {
        view = src;
        view.setLongClickable(true);
        view.addOnAttachStateChangeListener(this);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Midway between tap and long-press timeouts. For example, a tap timeout of 100 ms and a
        // long-press timeout of 500 ms give (100 + 500) / 2 = 300 ms.
        longPressTimeout = (tapTimeout + ViewConfiguration.getLongPressTimeout()) / 2;
    }
    
    public abstract ShowableListMenu getPopup();
    
    public abstract boolean canForwardTouch();
    
    /**
     * Always returns true here, so in onTouch an event that is not forwarded ends the drag;
     * subclasses may override this.
     */
    public boolean dismissPopup() {
        final ShowableListMenu popup = getPopup();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        return true;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The earlier state is kept because the return value depends on it. The event that ends a
        // drag is still consumed.
        final boolean wasDragging = dragging;
        boolean clearPending = false;
        final View view = this.view;
        boolean handled = true;
        if (wasDragging) {
            final ShowableListMenu popup = getPopup();
            boolean forwarded = false;
            if (popup != null && popup.isShowing()) {
                final ListView list = popup.getListView();
                if (list != null && list.isShown()) {
                    // The copy is shifted from view coordinates to screen coordinates, then to
                    // list coordinates. For example, a view at (10, 50), a list at (0, 120) and a
                    // touch at (5, 5) give (15, 55), then (15, -65).
                    final MotionEvent dstEvent = MotionEvent.obtainNoHistory(event);
                    final int[] locationBuffer = this.locationBuffer;
                    view.getLocationOnScreen(locationBuffer);
                    dstEvent.offsetLocation(locationBuffer[0], locationBuffer[1]);
                    list.getLocationOnScreen(locationBuffer);
                    dstEvent.offsetLocation(-locationBuffer[0], -locationBuffer[1]);
                    // appcompat's DropDownListView is package-private; its public menu subclass takes the
                    // forwarded event, any other list gets it as a plain touch event.
                    final boolean eventForward = list instanceof MenuPopupWindow.MenuDropDownListView ? ((MenuPopupWindow.MenuDropDownListView) list).onForwardedEvent(dstEvent, activePointerId) : list.onTouchEvent(dstEvent);
                    dstEvent.recycle();
                    final int action = event.getActionMasked();
                    // Up or cancel ends forwarding even when the list accepted the event.
                    final boolean up = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
                    if (eventForward && !up) {
                        forwarded = true;
                    }
                }
            }
            // With the base dismissPopup, an event that is not forwarded dismisses the popup and
            // sets handled to false, which ends dragging.
            if (!forwarded && this.dismissPopup()) {
                handled = false;
            } else {
                handled = true;
            }
        } else {
            boolean beginDrag = false;
            if (view.isEnabled()) {
                switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first pointer is tracked; later pointers are ignored when finding
                    // move coordinates.
                    activePointerId = event.getPointerId(0);
                    if (disallowIntercept == null) {
                        disallowIntercept = new LongPressRunnable(this, 0);
                    }
                    // disallowIntercept fires after tapTimeout and triggerLongPress after the later
                    // longPressTimeout. Leaving the slop area, up or cancel removes both.
                    view.postDelayed(disallowIntercept, tapTimeout);
                    if (triggerLongPress == null) {
                        triggerLongPress = new LongPressRunnable(this, 1);
                    }
                    view.postDelayed(triggerLongPress, longPressTimeout);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A negative index means the tracked pointer is not in this event, so the move
                    // is ignored.
                    final int activePtrIndex = event.findPointerIndex(activePointerId);
                    if (activePtrIndex >= 0) {
                        final float x = event.getX(activePtrIndex);
                        final float y = event.getY(activePtrIndex);
                        final float slop = touchSlop;
                        boolean goodPoint;
                        // Bounds are in view-local coordinates, widened by slop on every side. For
                        // a 200-px-wide view and a slop of 16, x starts a drag when it is below
                        // -16 or at least 216.
                        if (x < -slop || y < -slop || x >= (view.getRight() - view.getLeft() + slop) || y >= (view.getBottom() - view.getTop() + slop)) {
                            goodPoint = false;
                        } else {
                            goodPoint = true;
                        }
                        if (!goodPoint) {
                            cancelPending();
                            // Keeps the parent from taking over the gesture once it turns into a
                            // drag.
                            view.getParent().requestDisallowInterceptTouchEvent(true);
                            beginDrag = true;
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    clearPending = true;
                    break;
                }
            }
            // A drag starts only on the move that leaves the bounds, and only if the subclass
            // allows forwarding at that moment.
            if (beginDrag && this.canForwardTouch()) {
                handled = true;
            } else {
                handled = false;
            }
            if (handled) {
                // Cancel the view's own touch handling once forwarding starts.
                final long now = SystemClock.uptimeMillis();
                final MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                view.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        if (clearPending) {
            cancelPending();
        }
        // Stored before returning, so the next event takes the forwarding branch when this one
        // started a drag.
        dragging = handled;
        if (handled || wasDragging) {
            return true;
        }
        return false;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        // Only the disallowIntercept task is removed here; a posted triggerLongPress stays queued
        // on the view.
        dragging = false;
        activePointerId = -1;
        final LongPressRunnable disallowIntercept = this.disallowIntercept;
        if (disallowIntercept != null) {
            view.removeCallbacks(disallowIntercept);
        }
    }
}
