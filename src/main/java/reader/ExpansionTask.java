/*
 * Runs the verification on a background thread and drives the downloader screen's dashboard from
 * it: onPreExecute readies the views and the cancel button, doInBackground reads the zip,
 * onProgressUpdate moves the bar, and onPostExecute swaps the button's action. The activity's
 * stopped flag is how the cancel button reaches the worker thread.
 */
package reader;

import android.os.AsyncTask;
import android.view.View;

import com.welvetra.mquran.DataDownloaderActivity;
import com.welvetra.mquran.R;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.reader.DialogButtonListener;
import progress.DownloadStatus;

/**
 * Checks the main expansion file once it is in place: every entry of the zip must read through
 * with a matching CRC. While it runs, the screen's button cancels the check (DialogButtonListener
 * action 0 sets activity.stopped). A good file turns the button into OK, which closes the screen
 * with RESULT_OK (action 1), so that MainActivity (request 45558) reloads the data; a bad or
 * cancelled check deletes nothing and offers Cancel (action 2).
 */
public final class ExpansionTask extends AsyncTask<Object, Integer, Boolean> {
	public final DataDownloaderActivity activity;

	public ExpansionTask(DataDownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// Cleared first, so a stop left over from an earlier run does not end this check at once.
		activity.stopped = false;
		activity.dashboard.setVisibility(View.VISIBLE);
		activity.cellularApproval.setVisibility(View.GONE);
		activity.statusText.setText(R.string.text_verifying_download);
		// Determinate, since progress is counted in zip entries.
		activity.progressBar.setIndeterminate(false);
		activity.pauseButton.setText(android.R.string.cancel);
		activity.pauseButton.setOnClickListener(new DialogButtonListener(this, 0));
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		File file = DownloadStatus.getFile(activity,
				DownloadStatus.getFileName(activity.expansionFiles[0].position, activity, true));
		byte[] buffer = new byte[16384];
		try (ZipFile zip = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			int done = 0;
			while (entries.hasMoreElements()) {
				// Checked only between entries, so cancelling waits for the entry being read to
				// finish.
				if (activity.stopped) {
					return Boolean.FALSE;
				}
				// ZipFile's stream checks the CRC when an entry has been read to its end.
				try (InputStream in = zip.getInputStream(entries.nextElement())) {
					while (in.read(buffer) != -1) {
					}
				}
				// Reports entries read against the total, e.g. 3 of 12.
				publishProgress(++done, zip.size());
			}
			return Boolean.TRUE;
		} catch (Exception e) {
			// A CRC mismatch or an unreadable zip arrives here as an exception, is logged and
			// counts as invalid.
			android.support.v4.media.AppHelpers.log(6, "DOWNLOADER", "Expansion file not valid: " + file, e);
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Max is set before progress so the new value is not clamped to an older, smaller maximum.
		activity.progressBar.setMax(values[1]);
		activity.progressBar.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean valid) {
		// The screen has gone, so its views are left alone.
		if (activity.destroyed) {
			return;
		}
		if (valid) {
			activity.statusText.setText(R.string.text_validation_complete);
			activity.pauseButton.setText(R.string.ok);
			activity.pauseButton.setOnClickListener(new DialogButtonListener(this, 1));
		} else {
			activity.statusText.setText(R.string.text_validation_failed);
			activity.pauseButton.setText(android.R.string.cancel);
			activity.pauseButton.setOnClickListener(new DialogButtonListener(this, 2));
		}
	}
}
