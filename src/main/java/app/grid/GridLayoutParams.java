/*
 * Holds the row and column placement of one grid child, along with the margins inherited from
 * MarginLayoutParams. The XML constructor fills the margins first and then builds both GridSpecs
 * from the same gravity value, once per axis. The other constructors start from GridSpec.UNDEFINED
 * on both axes. Equality and hashing look only at the two specs.
 */
package app.grid;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.gridlayout.widget.GridLayout;

import androidx.gridlayout.R;

public final class GridLayoutParams extends ViewGroup.MarginLayoutParams
{
	public static final int DEFAULT_SPAN = 1;
	public GridSpec rowSpec;
	public GridSpec columnSpec;

	public GridLayoutParams()
	{
		// -2 is WRAP_CONTENT, so width and height both wrap their content.
		super(-2, -2);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
		// Integer.MIN_VALUE marks every margin as not set, the same value the XML constructor
		// leaves when no margin attribute is given.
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
		// The source's spec references are shared, so both params point at the same GridSpec
		// objects.
		rowSpec = source.rowSpec;
		columnSpec = source.columnSpec;
	}

	public GridLayoutParams(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		rowSpec = GridSpec.UNDEFINED;
		columnSpec = GridSpec.UNDEFINED;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridLayout_Layout);
		try
		{
			// The all-sides margin is what each per-side value falls back
			// to. If neither is set, that side stays Integer.MIN_VALUE.
			final int margin = a.getDimensionPixelSize(R.styleable.GridLayout_Layout_android_layout_margin, Integer.MIN_VALUE);
			leftMargin = a.getDimensionPixelSize(R.styleable.GridLayout_Layout_android_layout_marginLeft, margin);
			topMargin = a.getDimensionPixelSize(R.styleable.GridLayout_Layout_android_layout_marginTop, margin);
			rightMargin = a.getDimensionPixelSize(R.styleable.GridLayout_Layout_android_layout_marginRight, margin);
			bottomMargin = a.getDimensionPixelSize(R.styleable.GridLayout_Layout_android_layout_marginBottom, margin);
		}
		finally
		{
			a.recycle();
		}
		// The same styleable is read again because the first TypedArray was already recycled in
		// the finally block above.
		TypedArray gridAttrs = context.obtainStyledAttributes(attrs, R.styleable.GridLayout_Layout);
		try
		{
			final int gravity = gridAttrs.getInt(R.styleable.GridLayout_Layout_layout_gravity, 0);
			// With no layout_column, the start stays Integer.MIN_VALUE and GridSpec.spec records
			// startDefined as false. The span falls back to 1 and the weight to 0.
			final int begin = gridAttrs.getInt(R.styleable.GridLayout_Layout_layout_column, Integer.MIN_VALUE);
			final int previousW = DEFAULT_SPAN;
			final int width = gridAttrs.getInt(R.styleable.GridLayout_Layout_layout_columnSpan, previousW);
			final float previousW8 = (float) 0;
			final float width8 = gridAttrs.getFloat(R.styleable.GridLayout_Layout_layout_columnWeight, previousW8);
			// alignmentFor keeps only the horizontal gravity bits here. For example, a gravity
			// with no horizontal bits gives null, which leaves getAlignment to choose an alignment
			// from the weight.
			columnSpec = GridSpec.spec(begin, width, GridSpec.alignmentFor(gravity, true), width8);
			final int heightBegin = gridAttrs.getInt(R.styleable.GridLayout_Layout_layout_row, Integer.MIN_VALUE);
			final int previousH = DEFAULT_SPAN;
			final int height = gridAttrs.getInt(R.styleable.GridLayout_Layout_layout_rowSpan, previousH);
			final float previousH8 = (float) 0;
			final float height8 = gridAttrs.getFloat(R.styleable.GridLayout_Layout_layout_rowWeight, previousH8);
			// The row spec uses the vertical bits of the same gravity.
			rowSpec = GridSpec.spec(heightBegin, height, GridSpec.alignmentFor(gravity, false), height8);
		}
		finally
		{
			gridAttrs.recycle();
		}
	}

	/**
	 * Requires the exact class. Margins, width and height play no part; only the two specs are
	 * compared.
	 */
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
		// Combines the row hash times 31 with the column hash. This uses the same two fields as
		// equals, so equal params hash alike.
		int result = rowSpec.hashCode();
		int result31 = result * 31;
		int result31Columnspec = result31 + columnSpec.hashCode();
		return result31Columnspec;
	}

	@Override
	public final void setBaseAttributes(TypedArray attributes, int widthAttr, int heightAttr)
	{
		// A missing layout_width or layout_height falls back to WRAP_CONTENT (-2) instead of
		// failing.
		width = attributes.getLayoutDimension(widthAttr, -2);
		height = attributes.getLayoutDimension(heightAttr, -2);
	}
}
