package app.license;

import app.reader.LicenseResultPolicy;

/**
 * Stand-in for the licensing library's response validator (Google's licensing library is not
 * served here): one licence check, with the nonce, package and version it was asked for and the
 * callback that gets its outcome.
 */
public final class LicenseResponseTask {
	public final LicenseValidator policy;
	public final LicenseResultPolicy deviceLimiter;
	public final LicenseCheckerCallback callback;
	public final int nonce;
	public final String packageName;
	public final String versionCode;

	public LicenseResponseTask(LicenseValidator policy, LicenseResultPolicy deviceLimiter, LicenseCheckerCallback callback,
			int nonce, String packageName, String versionCode) {
		this.policy = policy;
		this.deviceLimiter = deviceLimiter;
		this.callback = callback;
		this.nonce = nonce;
		this.packageName = packageName;
		this.versionCode = versionCode;
	}
}
