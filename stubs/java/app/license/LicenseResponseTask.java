package app.license;

import app.reader.LicenseResultPolicy;

/**
 * Stand-in for the licensing library's response validator (Google's licensing library is not
 * served here): one licence check, with the callback that gets its outcome.
 */
public final class LicenseResponseTask {
	public final LicenseCheckerCallback callback;

	/**
	 * Only callback is kept; the licensing library's validator also keeps the policy, device
	 * limiter, nonce, package name and version code to verify an answer.
	 */
	public LicenseResponseTask(LicenseValidator policy, LicenseResultPolicy deviceLimiter, LicenseCheckerCallback callback,
			int nonce, String packageName, String versionCode) {
		this.callback = callback;
	}
}
