package app.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welvetra.mquran.BookDetailActivity;

import app.fragment.BaseFragment;
import app.fragment.FragmentOp;
import app.fragment.FragmentStackManager;
import app.fragment.TransactionRecord;
import app.net.Dispatcher;
import app.pager.BasePagerAdapter;
import app.quran.position.Position;
import app.review.NoteFragment;

/**
 * Two pages: position 0 is the reader and position 1 is the note, both given the intent's LINK
 * position. Fragment ops are queued into one transaction between startUpdate and finishUpdate.
 */
public final class BookPagerAdapter extends BasePagerAdapter
{
	public final BookDetailActivity activity;
	public final Dispatcher fragmentManager;
	public TransactionRecord currentTransaction = null;
	public BaseFragment currentItem = null;

	public BookPagerAdapter(BookDetailActivity activity, FragmentStackManager fm)
	{
		super();
		this.activity = activity;
		fragmentManager = fm;
	}

	@Override
	public final void destroyItem(ViewGroup container, Object object)
	{
		// The transaction opens lazily on the first destroy or instantiate of an update pass and
		// is shared until finishUpdate.
		if (currentTransaction == null)
		{
			currentTransaction = fragmentManager.beginTransaction();
		}
		BaseFragment fragment = (BaseFragment) object;
		// The fragment is only queued here; nothing changes until finishUpdate runs the
		// transaction.
		currentTransaction.addOp(new FragmentOp(6, fragment));
	}

	@Override
	public final void finishUpdate()
	{
		if (currentTransaction != null)
		{
			if (!currentTransaction.addedToBackStack)
			{
				TransactionRecord transaction = currentTransaction;
				FragmentStackManager manager = transaction.manager;
				// If the manager has no host or is destroyed, the queued ops are dropped, but
				// currentTransaction is still cleared so the next pass starts fresh.
				if (manager.host != null)
				{
					if (!manager.destroyed)
					{
						// Order matters: prepare, collect and execute, then clean up in finally so
						// the manager's temporary lists reset even if an op throws. Deferred
						// starts run only after execution ends.
						manager.prepareExecution();
						transaction.collectOps(manager.tmpRecords, manager.tmpIsPop);
						manager.executingTransactions = true;
						try
						{
							manager.executeOps(manager.tmpRecords, manager.tmpIsPop);
						}
						finally
						{
							manager.cleanupExecution();
						}
						if (manager.deferredStartPending)
						{
							manager.deferredStartPending = false;
							manager.startDeferredFragments();
						}
						manager.finishExecution();
					}
				}
				currentTransaction = null;
				return;
			}
			else
			{
				throw new IllegalStateException("This transaction is already being added to the back stack");
			}
		}
	}

	@Override
	public final int getCount()
	{
		return 2;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position)
	{
		BaseFragment fragment = null;
		if (currentTransaction == null)
		{
			currentTransaction = fragmentManager.beginTransaction();
		}
		// The tag is built from the container id and position, e.g. container 42, position 1 gives
		// "android:switcher:42:1". A fragment found under that tag is reused instead of recreated,
		// which is why startUpdate requires a view id.
		String tag = "android:switcher:" + container.getId() + ":" + position;
		Dispatcher manager = fragmentManager;
		BaseFragment existingFragment = manager.findFragmentByTag(tag);
		if (existingFragment != null)
		{
			currentTransaction.addOp(new FragmentOp(7, existingFragment));
			fragment = existingFragment;
		}
		else
		{
			Intent intent = activity.getIntent();
			Position link = (Position) intent.getParcelableExtra("LINK");
			// getCount returns 2, so ViewPager asks only for positions 0 and 1.
			switch (position)
			{
			case 0:
				ReaderFragment readerFragment = new ReaderFragment(1);
				Bundle atuments = new Bundle();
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
			default:
				break;
			}
			String name = "android:switcher:" + container.getId() + ":" + position;
			currentTransaction.addFragment(container.getId(), fragment, name, 1);
		}

		// Pages other than the current primary item start with menus and the user-visible hint
		// off.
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
		BaseFragment fragment = (BaseFragment) object;
		boolean result = false;
		if (fragment.view == view)
		{
			result = true;
		}
		return result;
	}

	@Override
	public final void onDataChanged()
	{
	}

	@Override
	public final void onDetached()
	{
	}

	@Override
	public final void setPrimaryItem(Object object)
	{
		BaseFragment fragment = (BaseFragment) object;
		// Visibility flags change only when the primary item actually changes.
		if (fragment != currentItem)
		{
			BaseFragment lastItem = currentItem;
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
		// View.NO_ID is -1. Without a real id, the fragment tags would not stay stable across
		// pager instances.
		if (container.getId() == View.NO_ID)
		{
			throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
		}
	}
}
