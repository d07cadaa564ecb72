/*
 * Draws the theme's list divider between the items of a RecyclerView that uses a
 * LinearLayoutManager. The constructor reads android.R.attr.listDivider from the host's theme
 * once. getItemOffsets reserves one divider's height (vertical lists) or width (horizontal lists)
 * in front of every item except the first. onDraw paints the drawable into that gap, just before
 * each child's leading margin. When the theme has no divider, both methods do nothing. Otherwise
 * they throw IllegalStateException for any other layout manager, though getItemOffsets returns
 * earlier for the first item.
 */
package app.list;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentActivity;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final Drawable divider;

    public DividerItemDecoration(final FragmentActivity host) {
        // Passing no AttributeSet resolves the attribute against the activity theme alone, and
        // index 0 of the result matches the single requested attribute.
        final TypedArray array=host.obtainStyledAttributes(null, new int[] {android.R.attr.listDivider});
        final Drawable divider=array.getDrawable(0);
        // The TypedArray goes back to the pool right after the drawable is read, and only the
        // drawable is kept.
        array.recycle();

        this.divider=divider;
    }

    // item offsets
    @Override
    public final void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        // The default implementation zeroes outRect, so only the side set below gets a non-zero
        // offset.
        super.getItemOffsets(outRect, view, parent, state);

        final Drawable divider=this.divider;
        if (divider==null) {
            return;
        }

        // adapter position of the view, -1 when it has none
        int position=parent.getChildAdapterPosition(view);

        // no divider before the first item
        if (position < 1) {
            return;
        }

        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            if (((LinearLayoutManager)parent.getLayoutManager()).getOrientation()==LinearLayoutManager.VERTICAL) {
                // For a divider 2 px high, every item from position 1 on is pushed down by 2 px,
                // leaving a gap above it for onDraw.
                outRect.top=divider.getIntrinsicHeight();
            } else {
                outRect.left=divider.getIntrinsicWidth();
            }
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    // draws a divider before every child but the first
    @Override
    public final void onDraw(final Canvas canvas, final RecyclerView parent) {
        final Drawable divider=this.divider;
        if (divider==null) {
            return;
        }

        int top;
        int left;
        int right;
        int bottom;
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            final int orientation=((LinearLayoutManager)parent.getLayoutManager()).getOrientation();
            final int size;
            if (orientation==LinearLayoutManager.VERTICAL) {
               size=divider.getIntrinsicHeight();
               // In a vertical list every divider spans the padded width; only top and bottom
               // change per child below.
               left=parent.getPaddingLeft();
               right=parent.getWidth()-parent.getPaddingRight();
               top=0;
               bottom=0;
            } else {
                size=divider.getIntrinsicWidth();
                top=parent.getPaddingTop();
                bottom=parent.getHeight()-parent.getPaddingBottom();
                left=0;
                right=0;
            }

            // Starts at child index 1, so the first attached child gets no divider, mirroring the
            // zero offset of the first item.
            for (int index=1, count=parent.getChildCount(); index < count; index++) {
                final View view=parent.getChildAt(index);
                // A child whose layout params are not RecyclerView.LayoutParams throws ClassCastException.
                final ViewGroup.MarginLayoutParams layoutParams= (RecyclerView.LayoutParams)view.getLayoutParams();
                if (orientation==LinearLayoutManager.VERTICAL) {
                    // Example: a child at top 100 with a 4 px top margin and a 2 px divider gets
                    // the divider from 94 to 96, right above its margin.
                    top=view.getTop()-layoutParams.topMargin-size;
                    bottom=top+size;
                } else {
                    // Horizontal equivalent: the divider sits in the strip ending at the child's
                    // left margin.
                    left=view.getLeft()-layoutParams.leftMargin-size;
                    right=left+size;
                }

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        } else {
            throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
