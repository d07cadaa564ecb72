/*
 * Both hooks take no arguments and return nothing, so an implementation acts on state it can reach
 * by itself.
 */
package webview;

/**
 * The start callback: PlaybackController.initialize hands it to the start-up chain, which calls
 * onPreferencesReady once the preferences are loaded (InitTask kind 0) and onStorageReady once the
 * expansion storage is read (InitTask kind 1). LicenseResultPolicy implements both as no-ops;
 * HelpStartupPager and FullScreenApplier override them.
 */
public interface StartCallback {

	void onPreferencesReady();

	void onStorageReady();
}
