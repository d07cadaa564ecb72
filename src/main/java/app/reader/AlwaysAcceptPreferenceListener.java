/*
 * Preference change listener that accepts every new value, so each change is kept.
 */
package app.reader;

import android.preference.Preference;

public final class AlwaysAcceptPreferenceListener implements Preference.OnPreferenceChangeListener {

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
}
