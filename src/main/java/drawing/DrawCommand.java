/*
 * A ready-made drawing step: the constructor used sets the type and what shape and brush hold, so
 * the drawing code casts them by type.
 */
package drawing;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * One prepared drawing step of a page overlay. Type 0 draws a Drawable in a Rect; any other type
 * fills a Path with a Paint.
 */
public final class DrawCommand {
    public final int type;
    public final Object shape;
    public final Object brush;

    public DrawCommand(Drawable drawable, Rect bounds) {
        this.type = 0;
        this.brush = drawable;
        // Type 0: shape holds the Rect and brush the Drawable.
        this.shape = bounds;
    }

    public DrawCommand(Paint paint) {
        this.type = 1;
        this.brush = paint;
        // Type 1 starts with an empty Path, to be filled before drawing.
        this.shape = new Path();
    }
}
