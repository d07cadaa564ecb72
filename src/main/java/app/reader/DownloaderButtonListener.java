/*
 * Click handler for the download screen's buttons, chosen by action. Action 0 toggles between
 * pausing and resuming the download through remoteService, action 1 opens the system Wi-Fi
 * settings, and any other value sets network policy 1 and resumes.
 */
package app.reader;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.welvetra.mquran.DataDownloaderActivity;
import com.welvetra.mquran.R;

public final class DownloaderButtonListener implements View.OnClickListener{
	
	public final DataDownloaderActivity activity;
	public final int action;
	
	public DownloaderButtonListener(DataDownloaderActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View arg0) {
		switch (action) {
		case 0:
			int label;
			if (activity.paused) {
				if (activity.remoteService != null) {
					activity.remoteService.continueDownload();
				} else {
					Toast.makeText(activity, "mRemoteService undefined: unable to requestContinueDownload", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (activity.remoteService != null) {
					activity.remoteService.pauseDownload();
				} else {
					Toast.makeText(activity, "mRemoteService undefined: unable to requestPauseDownload", Toast.LENGTH_SHORT).show();
				}
			}
			// The flag flips after the request is made, and the label follows the new state. For
			// example, paused true calls continueDownload, then paused becomes false and the
			// button shows text_button_pause.
			activity.paused = !activity.paused;
			if (activity.paused) {
				label = R.string.text_button_resume;
			} else {
				label = R.string.text_button_pause;
			}
			activity.pauseButton.setText(label);
			break;
		case 1:
			Intent intent = new Intent (Settings.ACTION_WIFI_SETTINGS);
            activity.startActivity(intent);
			break;
		default:
			if (activity.remoteService != null) {
				// The policy is set before continueDownload. The cellular approval view is hidden
				// only when the service exists.
				activity.remoteService.setNetworkPolicy(1);
				activity.remoteService.continueDownload();
				activity.cellularApproval.setVisibility(View.GONE);
			} else {
				Toast.makeText(activity, "mRemoteService undefined: unable to requestContinueDownload", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
