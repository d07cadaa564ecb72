/*
 * Pairs a text with a kind and a label. Kind 2 keeps the label as given and prints as its text;
 * every other kind brackets the label and prints with Object's toString.
 */
package app.reader;

public final class TextItem
{
	public final int kind;
	public String text;
	public final String label;

	public TextItem(String text, int kind, String label)
	{
		super();
		this.kind = kind;
		if (kind != 2)
		{
			this.text = text;
			this.label = ("[" + label + "]");
		}
		else
		{
			this.text = text;
			this.label = label;
		}
	}

	@Override
	public final String toString()
	{
		switch (kind)
		{
		case 2:
			return text;
		default:
			return super.toString();
		}
	}
}
