/*
 * Supplies the detail activity's two pages as fragments. instantiateItem and destroyItem queue
 * work in one shared FragmentTransaction, and finishUpdate commits it. Each fragment is tagged
 * with the container id and position, so a fragment already in the manager is reattached instead
 * of rebuilt. setPrimaryItem tracks currentItem so that only the shown page gets its menu and
 * visible hint.
 */
package app.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welvetra.mquran.BookDetailActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import app.quran.position.Position;
import app.review.NoteFragment;

public final class BookPagerAdapter extends FragmentPagerAdapter
{
	public final BookDetailActivity activity;
	public final FragmentManager fragmentManager;
	/**
	 * Stays null between update passes and is created on first need.
	 */
	public FragmentTransaction currentTransaction = null;
	public Fragment currentItem = null;

	public BookPagerAdapter(BookDetailActivity activity, FragmentManager fm)
	{
		super(fm);
		this.activity = activity;
		fragmentManager = fm;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object)
	{
		if (currentTransaction == null)
		{
			currentTransaction = fragmentManager.beginTransaction();
		}
		Fragment fragment = (Fragment) object;
		// Detach keeps the fragment in the manager, so a later instantiateItem finds it again by
		// tag.
		currentTransaction.detach(fragment);
	}

	@Override
	public final void finishUpdate(ViewGroup container)
	{
		if (currentTransaction != null)
		{
			// The queued ops run now; currentTransaction is cleared so the next pass starts fresh.
			currentTransaction.commitNowAllowingStateLoss();
			currentTransaction = null;
		}
	}

	@Override
	public final int getCount()
	{
		// Matches the two cases that getItem builds.
		return 2;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position)
	{
		Fragment fragment = null;
		if (currentTransaction == null)
		{
			currentTransaction = fragmentManager.beginTransaction();
		}
		// Example: container id 5 and position 1 give "android:switcher:5:1".
		String tag = "android:switcher:" + container.getId() + ":" + position;
		FragmentManager manager = fragmentManager;
		Fragment existingFragment = manager.findFragmentByTag(tag);
		if (existingFragment != null)
		{
			currentTransaction.attach(existingFragment);
			fragment = existingFragment;
		}
		else
		{
			fragment = getItem(position);
			String name = "android:switcher:" + container.getId() + ":" + position;
			currentTransaction.add(container.getId(), fragment, name);
		}

		// Pages other than the current one start with their menu and hint off.
		if (fragment != currentItem)
		{
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object)
	{
		Fragment fragment = (Fragment) object;
		boolean result = false;
		if (fragment.getView() == view)
		{
			result = true;
		}
		return result;
	}

	/**
	 * Position 0 is the detail card and 1 the notes, both given the intent's LINK position.
	 */
	@Override
	public final Fragment getItem(int position)
	{
		Fragment fragment = null;
		Intent intent = activity.getIntent();
		// Read from the activity's intent on each call. If the extra is absent, the stored value
		// is null.
		Position link = (Position) intent.getParcelableExtra("LINK");
		switch (position)
		{
		case 0:
			ReaderFragment readerFragment = new ReaderFragment(1);
			// The reader fragment's own arguments bundle is extended with LINK, whereas the note
			// fragment gets a new bundle.
			Bundle atuments = readerFragment.getArguments();
			atuments.putParcelable("LINK", link);
			readerFragment.setArguments(atuments);
			fragment = readerFragment;
			break;
		case 1:
			Intent intentNote = activity.getIntent();
			Position linkNote = (Position) intentNote.getParcelableExtra("LINK");
			NoteFragment noteFragment = new NoteFragment();
			Bundle noteAtuments = new Bundle();
			noteAtuments.putParcelable("LINK", linkNote);
			noteFragment.setArguments(noteAtuments);
			fragment = noteFragment;
			break;
		// Positions outside 0 and 1 return null. getCount keeps the pager within those two.
		default:
			break;
		}
		return fragment;
	}

	@Override
	public final void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		Fragment fragment = (Fragment) object;
		if (fragment != currentItem)
		{
			// The previous page is hidden before the new one is marked visible.
			Fragment lastItem = currentItem;
			if (lastItem != null)
			{
				lastItem.setMenuVisibility(false);
				currentItem.setUserVisibleHint(false);
			}
			fragment.setMenuVisibility(true);
			fragment.setUserVisibleHint(true);
			currentItem = fragment;
		}
	}

	@Override
	public final void startUpdate(ViewGroup container)
	{
		// The container id is part of every tag and is the add target, so a container without one
		// is rejected before any transaction starts.
		if (container.getId() == View.NO_ID)
		{
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}
}
