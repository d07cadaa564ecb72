/*
 * onTouchEvent feeds every event to two detectors. Pinching calls zoomBy, dragging calls panBy,
 * and a fling drives an OverScroller whose steps are posted on handler. Every change edits
 * imageMatrix and ends in applyMatrix, which clamps the bitmap to the view, installs the matrix
 * and calls updateLayout. update rebuilds the matrix from the view width and runs on each new
 * bitmap and each size change, so zoom and pan reset then.
 */
package app.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * An ImageView whose bitmap is zoomed and panned through a matrix: pinch zooms around the fingers,
 * a drag pans, a fling keeps panning. The bitmap first fits the view width, times
 * getDefaultInitialFitWidthScale(). Subclasses lay out their overlays in updateLayout(), which runs
 * after every change of the matrix or of the view size.
 */
public class ZoomImageView extends ImageView {

    /**
     * The limit is a multiple of fitScale, not an absolute scale: with fitScale 1.5, zoom stops at
     * 6.0.
     */
    public static final float MAX_ZOOM = 4.0f;

    /** Posts the fling steps; others post their own pan animations here. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Matrix imageMatrix = new Matrix();
    /**
     * A scratch array reused by getScale, so reading the scale during gestures allocates nothing.
     */
    public final float[] matrixValues = new float[9];
    public final ScaleGestureDetector scaleDetector;
    public final GestureDetector panDetector;
    public final OverScroller scroller;
    /** The scale at which the bitmap fits the view width times the initial factor. */
    public float fitScale = 1.0f;

    public ZoomImageView(Context context) {
        super(context);
        // The MATRIX scale type is needed for setImageMatrix to position the bitmap at all.
        setScaleType(ScaleType.MATRIX);
        scroller = new OverScroller(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling; its posted step then sees computeScrollOffset
                // return false and stops posting.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scrolls are ignored during a pinch, so a two-finger move only zooms around its
                // focus.
                if (!scaleDetector.isInProgress()) {
                    // The scroll distance runs from the new point to the old one, so it is negated
                    // to make the bitmap follow the finger.
                    panBy(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(velocityX, velocityY);
                return true;
            }
        });
    }

    /**
     * Subclasses rebuild their geometry from getBitmapRect() here.
     */
    public void updateLayout() {
    }

    /**
     * Factor applied to the fit-width scale when a bitmap is shown or the zoom is reset.
     */
    public float getDefaultInitialFitWidthScale() {
        return 1.0f;
    }

    /**
     * The bitmap's rectangle in view coordinates after zoom and pan, or null without a bitmap.
     */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        return rect;
    }

    public float getScale() {
        imageMatrix.getValues(matrixValues);
        // The X scale alone is the zoom because this class only scales uniformly and translates.
        return matrixValues[Matrix.MSCALE_X];
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        update(getDefaultInitialFitWidthScale());
    }

    /**
     * Resets the zoom: the bitmap fills the view width times factor, centred, top edge shown.
     */
    public void update(float factor) {
        Drawable drawable = getDrawable();
        // With no bitmap, or before layout gives a width, only factor is kept in fitScale; the
        // later onSizeChanged call completes the fit.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            fitScale = factor;
            return;
        }
        // For example, factor 1 with a view 1080 wide and a bitmap 720 wide gives fitScale 1.5;
        // with factor 0.8 it gives 1.2, the bitmap is 864 wide, and it is shifted 108 right to
        // centre it.
        fitScale = factor * getWidth() / (float) drawable.getIntrinsicWidth();
        imageMatrix.setScale(fitScale, fitScale);
        imageMatrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fitScale) / 2.0f, 0.0f);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update(getDefaultInitialFitWidthScale());
    }

    /**
     * Zooms by factor around (focusX, focusY), between the fit scale and MAX_ZOOM times it.
     */
    public void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The target is clamped first and postScale applies only its ratio to the current scale.
        // For example, fitScale 1.5, scale 5 and factor 1.5 give 7.5, clamped to 6, so the matrix
        // is scaled by 1.2 around the focus.
        float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * factor));
        imageMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    public void panBy(double dx, double dy) {
        imageMatrix.postTranslate((float) dx, (float) dy);
        applyMatrix();
    }

    public void fling(float velocityX, float velocityY) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return;
        }
        // The fling moves the bitmap's top-left corner. For a bitmap 2160 wide in a view 1080
        // wide, left may range from -1080 to 0; a bitmap narrower than the view gets the range 0
        // to 0 and does not move that way.
        final int startX = (int) rect.left;
        final int startY = (int) rect.top;
        int minX = (int) Math.min(0, getWidth() - rect.width());
        int minY = (int) Math.min(0, getHeight() - rect.height());
        scroller.fling(startX, startY, (int) velocityX, (int) velocityY, minX, Math.max(0, minX), minY, Math.max(0, minY));
        // Each step reposts itself about every 16 ms and pans only by the change since the last
        // step, so applyMatrix's clamping applies to every step.
        handler.post(new Runnable() {
            int lastX = startX;
            int lastY = startY;

            @Override
            public void run() {
                if (scroller.computeScrollOffset()) {
                    panBy(scroller.getCurrX() - lastX, scroller.getCurrY() - lastY);
                    lastX = scroller.getCurrX();
                    lastY = scroller.getCurrY();
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /**
     * Keeps the bitmap on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at its edges. Then the matrix is shown and the overlays laid out again.
     */
    public void applyMatrix() {
        RectF rect = getBitmapRect();
        if (rect != null) {
            float dx = 0.0f;
            float dy = 0.0f;
            // Horizontally, a bitmap no wider than the view is centred; a wider one is shifted
            // back whenever an edge would leave a gap.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2.0f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            // Vertically, a bitmap no taller than the view is pinned to the top rather than
            // centred; a taller one is kept from leaving a gap above or below.
            if (rect.height() <= getHeight()) {
                dy = -rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            imageMatrix.postTranslate(dx, dy);
        }
        // The matrix is installed and updateLayout runs even without a bitmap, so subclasses
        // always see the latest state.
        setImageMatrix(imageMatrix);
        updateLayout();
        invalidate();
    }

    /**
     * While zoomed in, horizontal drags pan the bitmap instead of turning the page.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getBitmapRect();
        if (rect == null) {
            return false;
        }
        // A negative direction asks whether content lies off the left edge, a positive one whether
        // it lies off the right; the 1-pixel margin keeps float rounding at a clamped edge from
        // counting as room to pan.
        return direction < 0 ? rect.left < -1.0f : rect.right > getWidth() + 1.0f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        return true;
    }
}
