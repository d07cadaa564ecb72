package app.license;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stand-in for the licensing library's expansion-file policy (Google's licensing library is not
 * served here). It keeps the stored licence policy (last answer, validity, retry window and
 * counts) in obfuscated preferences, and the expansion files named by a licensed answer.
 * <p>
 * The licence check stays in force: access is allowed only on a stored licensed answer that is
 * still valid. No such answer can be stored here, because nothing answers for the licensing
 * service, so allowAccess() stays false and expansions stays empty.
 */
public final class LicenseValidator {
	public static final int LICENSED = 256;
	public static final int RETRY = 291;

	public final PreferenceObfuscator preferences;
	public int lastResponse;
	public long validityTimestamp;
	public long retryCount;
	/** url, file name, size of each expansion file of a licensed answer. */
	public final ArrayList<String[]> expansions = new ArrayList<>();

	public LicenseValidator(Context context, LicenseRequestParams obfuscator) {
		preferences = new PreferenceObfuscator(context.getSharedPreferences("app.license.policy", Context.MODE_PRIVATE), obfuscator);
		lastResponse = Integer.parseInt(preferences.getString("lastResponse", Integer.toString(RETRY)));
		validityTimestamp = Long.parseLong(preferences.getString("validityTimestamp", "0"));
		retryCount = Long.parseLong(preferences.getString("retryCount", "0"));
	}

	public void setValidityTimestamp(String value) {
		validityTimestamp = Long.parseLong(value);
		preferences.putString("validityTimestamp", value);
	}

	public void setRetryUntil(String value) {
		preferences.putString("retryUntil", value);
	}

	public void setMaxRetries(String value) {
		preferences.putString("maxRetries", value);
	}

	/** Stores the outcome of a check; each RETRY (service error, timeout) counts one more retry. */
	public void processServerResponse(int response) {
		retryCount = response == RETRY ? retryCount + 1 : 0;
		preferences.putString("retryCount", Long.toString(retryCount));
		lastResponse = response;
		preferences.putString("lastResponse", Integer.toString(response));
		preferences.commit();
	}

	/**
	 * Only a valid LICENSED answer gives access. The library's expansion-file policy also lets a
	 * recent RETRY answer through within the retry window or retry count, which this stub stores
	 * but never reads.
	 */
	public boolean allowAccess() {
		return lastResponse == LICENSED && System.currentTimeMillis() <= validityTimestamp;
	}
}
