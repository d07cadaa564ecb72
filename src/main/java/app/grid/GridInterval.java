/*
 * A value type compared by both bounds, with equals and hashCode agreeing, so intervals can serve
 * as hash keys.
 */
package app.grid;

/** A [min, max) span of grid lines (GridLayout.Interval is package-private in androidx). */
public final class GridInterval
{
	public final int min;
	public final int max;

	public GridInterval(int min, int max)
	{
		this.min = min;
		this.max = max;
	}

	@Override
	public boolean equals(Object that)
	{
		if (!(that instanceof GridInterval))
		{
			return false;
		}
		GridInterval interval = (GridInterval) that;
		return max == interval.max && min == interval.min;
	}

	@Override
	public int hashCode()
	{
		// Both bounds feed the hash; [2, 5) gives 31 * 2 + 5 = 67.
		return 31 * min + max;
	}
}
