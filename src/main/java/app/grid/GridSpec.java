/*
 * Describes a child's placement on one axis: a start-to-end interval, an optional alignment, a
 * weight, and whether a start was given. spec builds the interval from a start and a size, and
 * alignmentFor turns gravity bits into an alignment. UNDEFINED is the placement with no start, a
 * size of 1 and no alignment.
 */
package app.grid;

import androidx.gridlayout.widget.GridLayout;

import android.view.Gravity;

import java.util.Objects;

public final class GridSpec
{
	public static final GridSpec UNDEFINED;

	/** GridLayout's UNDEFINED_ALIGNMENT is package-private; null stands for it here. */
	public static final GridLayout.Alignment UNDEFINED_ALIGNMENT = null;

	static
	{
		// A start of Integer.MIN_VALUE makes startDefined false. The interval runs from MIN_VALUE
		// to MIN_VALUE + 1.
		GridSpec param = spec(Integer.MIN_VALUE, 1, UNDEFINED_ALIGNMENT, (float) 0);
		UNDEFINED = param;
	}

	public final GridInterval span;
	public final GridLayout.Alignment alignment;
	public final boolean startDefined;
	public final float weight;

	public GridSpec(boolean startDefined, GridInterval span, GridLayout.Alignment alignment, float weight)
	{
		super();
		this.startDefined = startDefined;
		this.span = span;
		this.alignment = alignment;
		this.weight = weight;
	}

	// Without an explicit alignment, the weight decides which default alignment applies.
	public final GridLayout.Alignment getAlignment(boolean horizontal)
	{
		// Example: with a null alignment and a weight of 0, horizontal gives START and vertical
		// gives BASELINE. With a weight of 0.5, either axis gives FILL.
		GridLayout.Alignment orientation = UNDEFINED_ALIGNMENT;
		if (alignment != UNDEFINED_ALIGNMENT)
		{
			orientation = alignment;
		}
		else if ((double) weight == 0.0d)
		{
			if (horizontal)
			{
				orientation = GridLayout.START;
			}
			else
			{
				orientation = GridLayout.BASELINE;
			}
		}
		else
		{
			orientation = GridLayout.FILL;
		}
		return orientation;
	}

	@Override
	public final boolean equals(Object that)
	{
		if (this != that)
		{
			if (that != null)
			{
				Class thatClass = that.getClass();
				if (GridSpec.class == thatClass)
				{
					GridSpec thatSpec = (GridSpec) that;
					// Only alignment (null-tolerant) and span are compared. weight and
					// startDefined do not take part in equality or the hash.
					if (!Objects.equals(alignment, thatSpec.alignment))
					{
						return false;
					}
					if (!span.equals(thatSpec.span))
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
		int result = span.hashCode();
		int result31 = result * 31;
		return result31 + Objects.hashCode(alignment);
	}

	/** GridLayout.spec(start, size, alignment, weight), building this copy's spec. */
	public static GridSpec spec(int start, int size, GridLayout.Alignment alignment, float weight)
	{
		// The interval ends at start + size. For example, start 2 and size 3 give 2 to 5.
		return new GridSpec(start != Integer.MIN_VALUE, new GridInterval(start, start + size), alignment, weight);
	}

	/** GridLayout's gravity-to-alignment mapping (package-private there). */
	public static GridLayout.Alignment alignmentFor(int gravity, boolean horizontal)
	{
		// The vertical bits are shifted down by AXIS_Y_SHIFT so that both axes share the same case
		// values. For example, Gravity.TOP (0x30) becomes 3, which gives TOP.
		int flags = horizontal ? gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK : (gravity & Gravity.VERTICAL_GRAVITY_MASK) >> Gravity.AXIS_Y_SHIFT;
		switch (flags)
		{
		case 3: return horizontal ? GridLayout.LEFT : GridLayout.TOP;
		case 5: return horizontal ? GridLayout.RIGHT : GridLayout.BOTTOM;
		case 7: return GridLayout.FILL;
		case 1: return GridLayout.CENTER;
		// The relative-direction bit separates START and END from plain LEFT and RIGHT.
		case 3 | Gravity.RELATIVE_LAYOUT_DIRECTION: return GridLayout.START;
		case 5 | Gravity.RELATIVE_LAYOUT_DIRECTION: return GridLayout.END;
		default: return UNDEFINED_ALIGNMENT;
		}
	}
}
