/*
 * Click handler for a dialog owned by an ExpansionTask's activity. Action 0 sets the activity's
 * stopped flag, action 1 finishes it with RESULT_OK, and any other value finishes it with
 * RESULT_CANCELED.
 */
package app.reader;

import android.app.Activity;
import android.view.View;

import reader.ExpansionTask;

public final class DialogButtonListener implements View.OnClickListener {

	public final ExpansionTask host;
	public final int action;
	
	public DialogButtonListener(ExpansionTask host, int action) {
		this.action = action;
		this.host = host;
	}

	@Override
	public void onClick(View arg0) {
		switch (action) {
		case 0:
			host.activity.stopped = true;
			break;
		case 1:
			host.activity.setResult(Activity.RESULT_OK);
			host.activity.finish();
			break;
		default:
			host.activity.setResult(Activity.RESULT_CANCELED);
			host.activity.finish();
			break;
		}
	
	}
}
