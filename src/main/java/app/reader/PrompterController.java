/*
 * Holds the state of an auto-scrolling prompter band on the current page view and starts the
 * PrompterThread that drives it. startPrompter takes the current page view as the prompter,
 * records the pager item, and starts a thread only if none is running. That thread reads
 * delayMillis, drawerReady, savedPage and pageChanged from this object and clears thread when it
 * ends.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.support.v4.media.AppHelpers;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import net.sf.talmetec.gui.CustomViewPager;

public final class PrompterController {
	
	public final Activity activity;
	public final Context context;
	public final ViewPager pager;
	
	public long delayMillis;
	/**
	 * Written by the worker thread and read across threads, hence volatile.
	 */
	public volatile boolean pageChanged = true;
	public boolean drawerReady = false;
	public int savedPage;
	public Thread thread;
	public PageView prompter = null;
	public PageView lastDrawer;
	public Spinner spinner;
	public int customValue;

	public PrompterController(Activity activity, Context context, CustomViewPager pager) {
		this.context = context;
		this.pager = pager;
		this.activity = activity;
	}

	/**
	 * Runs the band at the custom pace just chosen (milliseconds between two steps).
	 */
	public static void refresh(PrompterController owner) {
		owner.delayMillis = owner.customValue;
		startPrompter(owner);
	}

	public static void startPrompter(PrompterController owner) {
		owner.drawerReady = false;
		if (owner.lastDrawer != null) {
			// The previous page view gets -1, the same value the thread sets when the page
			// changes.
			owner.lastDrawer.setPrompterYPos(-1);					
		}
		owner.savedPage = PlaybackController.getInstance().pager.getCurrentItem();
		owner.prompter = owner.lastDrawer = PlaybackController.getInstance().getCurrentPageView();
		AppHelpers.debug("PROMPTER", "Drawer " + owner.prompter);					
		// If a thread is already running, a second call only replaces prompter and savedPage, and
		// the running thread uses them on its next step.
		if (owner.prompter != null && owner.thread == null) {
			owner.thread = new PrompterThread(owner);
			owner.thread.start();
		}
	}
}
