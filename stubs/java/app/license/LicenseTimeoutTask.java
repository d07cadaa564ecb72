package app.license;

/**
 * Stand-in for the licensing library's check timeout (Google's licensing library is not served
 * here): the check that timed out and its checker, run by DispatchTask kind 5.
 */
public final class LicenseTimeoutTask {
	public final LicenseChecker checker;
	public final LicenseResponseTask task;

	public LicenseTimeoutTask(LicenseChecker checker, LicenseResponseTask task) {
		this.checker = checker;
		this.task = task;
	}
}
