package app.reader;

import app.net.ActionBarController;
import app.net.Dispatcher;

/**
 * Forwards the page position received in d to the pager's onPageSelected.
 */
public final class PageChangeForwarder extends android.support.v4.media.a_2
{
	public final Dispatcher pager;

	public PageChangeForwarder(ActionBarController pager)
	{
		super();
		this.pager = pager;
	}

	@Override
	public final void d(int pos)
	{
		pager.onPageSelected(pos);
	}
}
