/*
 * A mutable int holder that starts at Integer.MIN_VALUE when given no value, and prints as the
 * bare number.
 */
package app.grid;

public final class IntValue
{
	public int value;

	public IntValue()
	{
		super();
		value = Integer.MIN_VALUE;
	}

	public IntValue(int value)
	{
		super();
		this.value = value;
	}

	@Override
	public final String toString()
	{
		String string = Integer.toString(value);
		return string;
	}
}
