package app.license;

import android.content.SharedPreferences;

/**
 * Stand-in for the licensing library's preference obfuscator: the stored licence policy, kept in
 * SharedPreferences with each value hidden by LicenseRequestParams. Writes gather in one editor
 * until commit() (DispatchTask kind 4 commits them itself and clears editor).
 */
public final class PreferenceObfuscator {
	public final SharedPreferences preferences;
	public final LicenseRequestParams obfuscator;
	public Object editor;

	public PreferenceObfuscator(SharedPreferences preferences, LicenseRequestParams obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	public void putString(String key, String value) {
		if (editor == null) {
			editor = preferences.edit();
		}
		((SharedPreferences.Editor) editor).putString(key, obfuscator.obfuscate(value, key));
	}

	/** A missing value, or one that does not read back for this device, gives defValue. */
	public String getString(String key, String defValue) {
		String value = preferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return obfuscator.unobfuscate(value, key);
		} catch (java.security.GeneralSecurityException e) {
			android.support.v4.media.AppHelpers.error("PreferenceObfuscator", "Stored " + key + " does not read back here; the default is used");
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			((SharedPreferences.Editor) editor).commit();
			editor = null;
		}
	}
}
