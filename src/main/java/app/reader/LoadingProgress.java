package app.reader;

import android.support.v4.media.AppHelpers;
import android.view.View;

import com.welvetra.mquran.MainActivity;
import com.welvetra.mquran.R;

import app.ui.DispatchTask;

public final class LoadingProgress
{
	public final MainActivity activity;
	public int progress;
	public String message;
	public long startTime;
	public int completedSteps, totalSteps;
	public View statusView;

	public LoadingProgress(MainActivity activity)
	{
		super();
		this.activity = activity;
		message = "";
		progress = 0;
		startTime = 0;
	}

	/**
	 * Called once per finished step. The wrap-up runs when completedSteps first reaches totalSteps
	 * and on every later call; with totalSteps 0, the first call finishes.
	 */
	public final void onStepComplete()
	{
		completedSteps++;
		if (completedSteps >= totalSteps)
		{
			finishLoading();
		}
	}

	/**
	 * Takes steps that will not run off the total (without the expansion file the search database
	 * and the similar-verses table are not built); if the others are already done, the wrap-up runs
	 * now.
	 */
	public final void skipSteps(int count)
	{
		totalSteps -= count;
		if (completedSteps >= totalSteps)
		{
			finishLoading();
		}
	}

	final void finishLoading()
	{
		{
			postProgress(10000, "Loading done");
			View layout = activity.findViewById(R.id.statusLayout);
			if (layout != null)
			{
				layout.setVisibility(View.GONE);
			}
			long xLoadDuration = (System.nanoTime() - startTime) / 1000000L;
			AppHelpers.debug("MAIN", "XLoad duration " + xLoadDuration + " ms");
		}
	}

	public final void postProgress(int inc, String message)
	{
		// progress accumulates across calls; the final call adds 10000.
		progress += inc;
		AppHelpers.debug("MAIN", "On update " + progress + " " + message);
		// The view update is posted to the UI thread, so this may be called from a background
		// thread.
		DispatchTask task = new DispatchTask(this, message, 7);
		activity.runOnUiThread(task);
	}
}
