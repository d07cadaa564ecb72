/*
 * Sets the full-screen window flag on a PartsActivity when the useFullScreenOnNavigation
 * preference is true, which defaults to false.
 */
package app.reader;

import android.view.WindowManager;

import com.welvetra.mquran.PartsActivity;

import app.database.AppPreferences;

public final class FullScreenApplier extends LicenseResultPolicy {
	
	public final PartsActivity activity;
	
	public FullScreenApplier(PartsActivity activity) {
		super(0);
		this.activity = activity;
	}
	
	public final void apply() {
		if (AppPreferences.getInstance().getBoolean("useFullScreenOnNavigation", false)) {
			// When the preference is false nothing is cleared, so a flag already set on the window
			// stays.
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
