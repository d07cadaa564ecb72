package app.reader;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

/**
 * Forwards the page position received in onPageSelected to the action bar's tab selection.
 */
public final class PageChangeForwarder extends ViewPager.SimpleOnPageChangeListener
{
	public final ActionBar pager;

	public PageChangeForwarder(ActionBar pager)
	{
		super();
		this.pager = pager;
	}

	@Override
	public final void onPageSelected(int pos)
	{
		pager.setSelectedNavigationItem(pos);
	}
}
