package app.grid;

import androidx.gridlayout.widget.GridLayout;

import app.net.Dispatcher;

/**
 * Immutable spec for one axis. equals and hashCode use span and alignment only, so specs that
 * differ just in weight or startDefined are equal.
 */
public final class GridSpec
{
	public static final GridSpec UNDEFINED;

	static
	{
		// Shared default for unset specs: start Integer.MIN_VALUE, span 1, weight 0.
		GridSpec param = GridLayout.l(Integer.MIN_VALUE, 1, GridLayout.r, (float) 0);
		UNDEFINED = param;
	}

	public final GridInterval span;
	public final Dispatcher alignment;
	public final boolean startDefined;
	public final float weight;

	public GridSpec(boolean startDefined, GridInterval span, Dispatcher alignment, float weight)
	{
		super();
		this.startDefined = startDefined;
		this.span = span;
		this.alignment = alignment;
		this.weight = weight;
	}

	// Without an explicit alignment, the weight decides which default alignment applies.
	public final Dispatcher getAlignment(boolean horizontal)
	{
		Dispatcher orientation = GridLayout.r;
		if (alignment != GridLayout.r)
		{
			orientation = alignment;
		}
		else if ((double) weight == 0.0d)
		{
			// Only a weight of exactly zero reaches this branch; any non-zero weight, even a
			// negative one, takes the last branch.
			if (horizontal)
			{
				orientation = GridLayout.u;
			}
			else
			{
				orientation = GridLayout.z;
			}
		}
		else
		{
			orientation = GridLayout.A;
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
					if (!alignment.equals(thatSpec.alignment))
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
		return result31 + alignment.hashCode();
	}
}
