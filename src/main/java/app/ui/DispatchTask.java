/*
 * Runs one of several UI, font, menu, licensing, playback and progress jobs, chosen by kind, on
 * whatever thread or handler the task is posted to. Each case casts target and argument to the
 * types it expects, so the creator must pair kind with matching objects, or run() fails with a
 * ClassCastException. Kind 4 starts a license check whose outcome goes to a LicenseCheckerCallback
 * built with this task, and kind 5 ends a check whose timeout has fired.
 */
package app.ui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.ScrollingTabContainerView;
import androidx.core.util.Consumer;

import app.codec.LicenseDecodeException;
import app.download.LicenseActivityHost;
import app.http.HttpServer;
import app.license.LicenseChecker;
import app.license.LicenseCheckerCallback;
import app.license.LicenseRequestParams;
import app.license.LicenseResponseTask;
import app.license.LicenseTimeoutTask;
import app.license.LicenseValidator;
import app.license.PreferenceObfuscator;
import app.menu.MenuActionTask;
import app.reader.LicenseResultPolicy;
import app.reader.LoadingProgress;
import app.reader.PlaybackController;

import com.welvetra.mquran.DataDownloaderService;
import com.welvetra.mquran.PagesActivity;
import com.welvetra.mquran.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class DispatchTask implements Runnable {
	
	//要处理的对象
	public final Object target;
	//附加参数
	public final Object argument;
	//决定run()执行哪一种任务
	public final int kind;
	
	//保存内容的构造函数
	public DispatchTask(Object object0, Object object1, int kind) {
		this.kind = kind;
		this.target = object0;
		this.argument = object1;
	}
	
	//在下载服务中使用的构造函数
	public DispatchTask(LicenseActivityHost host, Context context, PendingIntent pendingIntent) {
		// Kind 4 is the license check; the pending intent is stored on the host here, before run()
		// can start the check.
		this((Object) host, (Object) context, 4);
		host.pendingIntent = pendingIntent;
	}

	//实际的执行内容
	@Override
	public final void run() {
		int mode = kind;
		boolean shown = true;
		
		switch (mode) {
		
		// Any kind other than 0 to 7 lands here: target must be an HttpServer whose host has
		// helloText, and argument a StringBuilder that becomes that text.
		default:
			((HttpServer) target).host.helloText.setText((StringBuilder) argument);
			break;
		
		case 0:
			// The overflow menu's posted opening. androidx keeps the menu presenter (its menu, open
			// popup and pending opening) private, so the menu view's public call opens it the same
			// way: menu mode change, then the popup shown when attached, and recorded.
			ActionMenuView popupState = (ActionMenuView) target;
			popupState.showOverflowMenu();
			break;
		
		case 1:
			// Centers the tab in the container: with the tab's left edge at 300, container width
			// 400 and tab width 100, the scroll goes to 300 - (400 - 100) / 2 = 150, leaving 150
			// pixels on each side of the tab.
			int i = ((View) argument).getLeft();
			ScrollingTabContainerView tabScrollView = (ScrollingTabContainerView) target;
			tabScrollView.smoothScrollTo(i - (tabScrollView.getWidth() - ((View) argument).getWidth()) / 2, 0);
			// (The container's pending-scroll field is private in androidx; it stays with the container.)
			break;
		
		case 2:
			// The typeface is stored and applied only while fontPending is set, so a load that
			// finishes after that flag is cleared changes nothing. The text view is held weakly;
			// if it has been collected, the typeface is still stored but no view is updated.
			LoadListener loadListener = (LoadListener) target;
			Typeface typeface = (Typeface) argument;
			FontRequestState fontRequestState = (FontRequestState) loadListener.owner;
			Reference reference = (WeakReference) loadListener.value;
			if (fontRequestState.fontPending) {
				fontRequestState.fontTypeface = typeface;
				TextView textView = (TextView) reference.get();
				if (textView != null) {
					textView.setTypeface(typeface, fontRequestState.fontStyle);
				}
			}
			break;
		
		case 3:
			// Hands argument to the Consumer kept in the action task's menu field; the cast fails
			// if that field holds anything else.
			MenuActionTask actionTask = (MenuActionTask) target;
			((Consumer) actionTask.menu).accept(argument);
			break;
		
		case 4:
			// The checking flag is raised and status 2 reported before any preference or service
			// work; of the paths below, only the SecurityException handler clears the flag again
			// within this case.
			LicenseActivityHost.setChecking(true);
			LicenseActivityHost licenseActivityHost = (LicenseActivityHost) target;
			licenseActivityHost.stateListener.onStatusChanged(2);
			// The request parameters combine the service's SALT, this package's name and the
			// device's Settings.Secure android_id value.
			String aid = Settings.Secure.getString(((Context) argument).getContentResolver(), "android_id");
			Context context = (Context) argument;
			byte[] salt = DataDownloaderService.SALT;
			String packageName = ((Context) argument).getPackageName();
			LicenseRequestParams licenseRequestParams = new LicenseRequestParams(salt, packageName, aid);
			LicenseValidator lv = new LicenseValidator(context, licenseRequestParams);
			PreferenceObfuscator expansionIndex = lv.preferences;
			// Overwrites the stored response, validity timestamp, retry-until time, retry count
			// and retry limit before the checker is built, so any earlier stored values are
			// replaced.
			expansionIndex.putString("lastResponse", Integer.toString(291));
			lv.setValidityTimestamp("0");
			lv.setRetryUntil("0");
			long result = lv.retryCount = Long.parseLong("0");
			lv.preferences.putString("retryCount", Long.toString(result));
			lv.setMaxRetries("0");
			// Writes the batched edits at once with commit, a blocking write, and drops the editor
			// reference so none is left pending.
			SharedPreferences.Editor editor = (SharedPreferences.Editor) expansionIndex.editor;
			if (editor != null) {
				editor.commit();
				expansionIndex.editor = null;
			}
			// target must be a DataDownloaderService here, since its resources supply the api
			// string passed to the checker.
			LicenseChecker lc = new LicenseChecker((Context) argument, lv, ((DataDownloaderService) licenseActivityHost).getResources().getString(R.string.api));
			LicenseCheckerCallback checkCallback = new LicenseCheckerCallback(this, lv);
			// Locking the checker makes the access test, the queueing of the task and the service
			// binding one step for any other code that synchronizes on the same checker.
			synchronized (lc) {
				if (lc.validator.allowAccess()) {
					//缓存的许可结果仍有效时直接回调允许
					android.support.v4.media.AppHelpers.info("LicenseChecker", "Using cached license response");
					checkCallback.allow();
				} else {
					LicenseValidator licenseValidator = lc.validator;
					LicenseResultPolicy policyCallback = new LicenseResultPolicy(0);
					// Each request carries a fresh random int from the checker's shared Random,
					// along with the checker's package name and version code.
					int types = LicenseChecker.random.nextInt();
					String checkerPackage = lc.packageName;
					String checkerVersion = lc.versionCode;
					LicenseResponseTask task = new LicenseResponseTask(licenseValidator, policyCallback, checkCallback, types, checkerPackage, checkerVersion);
					if (lc.service == null) {
						android.support.v4.media.AppHelpers.info("LicenseChecker", "Binding to licensing service.");
						try {
							byte[] actionBytes = android.support.v4.media.AppHelpers.H("Y29tLmFuZHJvaWQudmVuZGluZy5saWNlbnNpbmcuSUxpY2Vuc2luZ1NlcnZpY2U=");
							String action = new String(actionBytes);
							Intent intent = new Intent(action);
							intent.setPackage("com.android.vending");
							// Flag 1 is Context.BIND_AUTO_CREATE. If binding starts, the task
							// waits in pendingChecks; if bindService returns false, the task goes
							// straight to handleServiceError.
							if (lc.context.bindService(intent, lc, 1)) {
								lc.pendingChecks.offer(task);
							} else {
								android.support.v4.media.AppHelpers.error("LicenseChecker", "Could not bind to service.");
								lc.handleServiceError(task);
							}
						} catch (SecurityException se) {
							// A SecurityException from binding reports status 16, and the finally
							// clears the checking flag even if the listener throws.
							LicenseActivityHost lah = (LicenseActivityHost) ((DispatchTask) checkCallback.owner).target;
							try {
								lah.stateListener.onStatusChanged(16);
							} finally {
								LicenseActivityHost.setChecking(false);
							}
						} catch (LicenseDecodeException e) {
							// A LicenseDecodeException while building the action is only logged;
							// the task is neither queued nor passed to handleServiceError.
							android.support.v4.media.AppHelpers.log(6, "LICENCE", "Unable to decode Base", e);
						}
					} else {
						// With a service already connected, the task joins the queue and runChecks
						// is called at once instead of binding again.
						lc.pendingChecks.offer(task);
						lc.runChecks();
					}
				}
			}
			break;
			
		case 5:
			// Timeout path: the timed-out task is passed to handleServiceError, and finishCheck is
			// then called with the same checker and task.
			android.support.v4.media.AppHelpers.info("LicenseChecker", "Check timed out.");
			LicenseTimeoutTask timeoutTask = (LicenseTimeoutTask) target;
			LicenseChecker checker = timeoutTask.checker;
			LicenseResponseTask timedOut = timeoutTask.task;
			checker.handleServiceError(timedOut);
			LicenseChecker.finishCheck(timeoutTask.checker, timeoutTask.task);
			break;
			
		case 6:
			// Only a start reported by the current playThread marks the activity as playing; a
			// thread that has since been replaced is ignored.
			if (((Thread) argument) == ((PlaybackController) target).playThread) {
				PagesActivity pagesActivity = ((PlaybackController) target).activity;
				pagesActivity.playing = true;
				pagesActivity.updatePlayIcon();
			}
			break;
		
		case 7:
			LoadingProgress status = (LoadingProgress) target;
			// Once the status layout is found it is made visible and cached in statusView, so the
			// lookup is not repeated; if it is missing, the field stays null and the next run
			// tries again.
			if (status.statusView == null) {
				status.statusView = status.activity.findViewById(R.id.statusLayout);
				if (status.statusView != null) {
					status.statusView.setVisibility(View.VISIBLE);
				}
			}
			// The progress bar and message views are looked up on every run, and each missing view
			// is skipped.
			ProgressBar progressBar = (ProgressBar) status.activity.findViewById(R.id.statusProgress);
			TextView messageView = (TextView) status.activity.findViewById(R.id.statusMessage);
			android.support.v4.media.AppHelpers.debug("MAIN", "Bar " + progressBar + " " + messageView);
			if (progressBar != null) {
				progressBar.setProgress(status.progress);
			}
			if (messageView != null && argument != null) {
				messageView.setText((String) argument);
			}
			// A null argument leaves both the message view and the stored message unchanged; a new
			// message replaces the stored one only when it differs ignoring case, so "Loading"
			// does not replace "LOADING".
			if (argument != null && !((String) argument).equalsIgnoreCase(status.message)) {
				status.message = (String) argument;
			}
		}
	}
}
