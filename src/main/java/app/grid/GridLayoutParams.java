package app.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;

import app.styleable.GridLayoutStyleable;

/**
 * Layout params that carry a row and a column GridSpec. equals and hashCode look only at these two
 * specs, so params that differ just in size or margins compare equal.
 */
public final class GridLayoutParams extends ViewGroup.MarginLayoutParams
{
	public static final int DEFAULT_SPAN = 1;
	public GridSpec rowSpec;
	public GridSpec columnSpec;

	public GridLayoutParams()
	{
		// -2 is WRAP_CONTENT for both width and height.
		super(-2, -2);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
		// Integer.MIN_VALUE marks a margin as not given, which keeps it distinct from an explicit
		// zero. The attribute constructor uses the same default.
		setMargins(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
	}

	public GridLayoutParams(ViewGroup.LayoutParams source)
	{
		super(source);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
	}

	public GridLayoutParams(ViewGroup.MarginLayoutParams source)
	{
		super(source);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
	}

	public GridLayoutParams(GridLayoutParams source)
	{
		super(source);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
		// GridSpec fields are final, so sharing the source's spec instances is enough.
		rowSpec = source.rowSpec;
		columnSpec = source.columnSpec;
	}

	public GridLayoutParams(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
		TypedArray a = context.obtainStyledAttributes(attrs, GridLayoutStyleable.LAYOUT);
		try
		{
			// Index 2 is an all-sides margin that each per-side value (indices 3 to 6) falls back
			// to. If neither is set, that side stays Integer.MIN_VALUE.
			final int margin = a.getDimensionPixelSize(2, Integer.MIN_VALUE);
			leftMargin = a.getDimensionPixelSize(3, margin);
			topMargin = a.getDimensionPixelSize(4, margin);
			rightMargin = a.getDimensionPixelSize(5, margin);
			bottomMargin = a.getDimensionPixelSize(6, margin);
		}
		finally
		{
			a.recycle();
		}
		// The same styleable is read a second time for the grid position, after the margin array
		// has been recycled.
		TypedArray gridAttrs = context.obtainStyledAttributes(attrs, GridLayoutStyleable.LAYOUT);
		try
		{
			final int gravity = gridAttrs.getInt(10, 0);
			// Defaults when an attribute is absent: start Integer.MIN_VALUE, span DEFAULT_SPAN
			// (1), weight 0. The one gravity value feeds both the column and the row spec.
			final int begin = gridAttrs.getInt(7, Integer.MIN_VALUE);
			final int previousW = DEFAULT_SPAN;
			final int width = gridAttrs.getInt(8, previousW);
			final float previousW8 = (float) 0;
			final float width8 = gridAttrs.getFloat(9, previousW8);
			columnSpec = GridLayout.l(begin, width, GridLayout.d(gravity, true), width8);
			final int heightBegin = gridAttrs.getInt(11, Integer.MIN_VALUE);
			final int previousH = DEFAULT_SPAN;
			final int height = gridAttrs.getInt(12, previousH);
			final float previousH8 = (float) 0;
			final float height8 = gridAttrs.getFloat(13, previousH8);
			rowSpec = GridLayout.l(heightBegin, height, GridLayout.d(gravity, false), height8);
		}
		finally
		{
			gridAttrs.recycle();
		}
	}

	@Override
	public final boolean equals(Object that)
	{
		if (this != that)
		{
			if (that != null)
			{
				Class thatClass = that.getClass();
				if (GridLayoutParams.class == thatClass)
				{
					GridLayoutParams thatParams = (GridLayoutParams) that;
					if (!columnSpec.equals(thatParams.columnSpec))
					{
						return false;
					}
					if (!rowSpec.equals(thatParams.rowSpec))
					{
						return false;
					}
					return true;
				}
			}
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	public final int hashCode()
	{
		int result = rowSpec.hashCode();
		int result31 = result * 31;
		int result31Columnspec = result31 + columnSpec.hashCode();
		return result31Columnspec;
	}

	@Override
	public final void setBaseAttributes(TypedArray attributes, int widthAttr, int heightAttr)
	{
		// Missing layout_width or layout_height falls back to WRAP_CONTENT (-2) instead of
		// failing.
		width = attributes.getLayoutDimension(widthAttr, -2);
		height = attributes.getLayoutDimension(heightAttr, -2);
	}
}
