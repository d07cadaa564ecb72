/*
 * Background loader that runs one of two start-up steps, chosen by mode. Mode 0 opens the search
 * database writable once, and any other mode reads the book index into the controller. The work
 * runs in doInBackground. onPostExecute then reports progress to the optional callback and calls
 * notifyDone, which starts the next step. A cancelled task skips the progress report and goes
 * straight to notifyDone. A book load chains into a mode-0 loader, and a mode-0 loader chains into
 * a LoadTask, each only when the expansion's image part is present.
 */
package app.reader;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import app.database.AccentTable;
import app.expansion.ExpansionStorage;
import app.task.AsyncRunner;
import android.os.AsyncTask;
import android.support.v4.media.AppHelpers;

public final class BookLoader extends AsyncTask<Context, Void, Void> {
	
	public final PlaybackController controller;
	public final Context context;
	public final LoadingProgress callback;
	public final boolean showProgress;
	public final int mode;

	public BookLoader(PlaybackController controller, Context context, LoadingProgress callback, boolean showProgress, int mode) {
		super();
		this.mode = mode;
		this.controller = controller;
		this.context = context;
		this.callback = callback;
		this.showProgress = showProgress;
	}

	@Override
	public final Void doInBackground(Context [] paths) {
		runInit ();
		return null;
	}

	@Override
	public final void onProgressUpdate(Void [] progress) {
		super.onProgressUpdate(progress);
	}

	@Override
	public final void onPostExecute(Void result) {
		finishInit (result);
	}
	
	@Override
	public final void onCancelled(Void result) {
		// A cancelled task still runs the chain in notifyDone, but it skips the callback's step
		// and progress updates.
		notifyDone();
	}

	public final void runInit() {
		switch (this.mode) {
		case 0:
			AppHelpers.info("Controller", "Init: SearchDb: Run");
			AccentTable db = new AccentTable(context, callback);
			// Opening the writable database makes the helper create or upgrade it; only that side
			// effect is needed, so both the handle and the helper are closed at once.
			SQLiteDatabase guard = db.helper.getWritableDatabase();
			guard.close();
			db.helper.close();
			break;
		default:
			AppHelpers.info("Controller", "Init: Book: Run");
			// A failure is logged and shown as a toast but not rethrown, so quranData keeps its
			// old value and onPostExecute still continues the chain.
			try {
				ExpansionStorage exStorage = ExpansionStorage.getInstance(context);
				controller.quranData = AppHelpers.readBookIndex(exStorage);
			} catch (Exception e) {
				AppHelpers.log(Log.ERROR, "Controller", "Unable to read book", e);
				AppHelpers.toast(Toast.LENGTH_LONG, context, "Unable to read book", e, 1);
			}
			break;
		}
	}

	public final void finishInit(Void result) {
		switch (this.mode) {
		case 0:
			if (callback != null) {
				callback.onStepComplete();
				// Mode 0 reports progress 10, while the book step reports 100.
				callback.postProgress(10, "DatabaseSearch build");
			}
			notifyDone();
			break;
		default:
			if(callback != null) {
				callback.onStepComplete();
				callback.postProgress(100, "Loading data");
			}
			notifyDone();
			break;
		}
	}

	public final void notifyDone() {
		switch (this.mode) {
		case 0:
			AppHelpers.info("Controller", "Init: SearchMtb");
		    // Without the image expansion the LoadTask step is never started, though the done
		    // message is still logged.
		    boolean arabicIndex = ExpansionStorage.getInstance(context).imageExpansion != null;
			if(arabicIndex) {
		    	LoadTask init = new LoadTask(controller, context, callback, 1);
		    	AsyncRunner.run(showProgress, init, new Context[0]);
		    }
			AppHelpers.info("Controller", "Init: SearchDb: Done");
			break;
		default:
			AppHelpers.info("Controller", "Init: Book: Done");
			AppHelpers.info("Controller", "Init: SearchDb");
			boolean doSearch = ExpansionStorage.getInstance(context).imageExpansion != null;
			if (doSearch) {
				BookLoader dbInit = new BookLoader(controller, context, callback, showProgress, 0);
				// Controller, callback and showProgress carry over, so the chained search step
				// reports to the same progress callback.
				AsyncRunner.run(showProgress, dbInit, new Context[0]);
			} else if (callback != null) {
				// The search database and the similar-verses table need the expansion file.
				callback.skipSteps(2);
			}
			break;
		}
	}
}
