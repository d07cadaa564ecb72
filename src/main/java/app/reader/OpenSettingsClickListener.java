/*
 * Preference click handler that calls AppHelpers.showLogs with the stored activity and reports the
 * click as handled.
 */
package app.reader;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.support.v4.media.AppHelpers;

public final class OpenSettingsClickListener implements Preference.OnPreferenceClickListener {

	public final Context context;
	
	public OpenSettingsClickListener(Activity context) {
		this.context = context;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		AppHelpers.showLogs (context);
		return true;
	}
}
