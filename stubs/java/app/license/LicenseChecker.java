package app.license;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import app.ui.DispatchTask;

/**
 * Stand-in for the licensing library's checker (Google's licensing library is not served here).
 * DispatchTask kind 4 queues the checks and binds to the licensing service; this class is the
 * service connection, sends the queued checks and ends them.
 * <p>
 * The licence check stays in force. The service's name is hidden by the code and is not decoded,
 * so no bind is made; and this stand-in does not speak the service's protocol, so a check it
 * holds is never sent: it ends by its timeout (DispatchTask kind 5) as a service error, which the
 * callback reports as a failed check. Nothing here answers for the service or lets a check pass.
 */
public final class LicenseChecker implements ServiceConnection {
	public static final SecureRandom random = new SecureRandom();
	private static final int TIMEOUT_MS = 10000;

	public final Context context;
	public final LicenseValidator validator;
	public final String packageName;
	public final String versionCode;
	public IBinder service;
	public final Queue<LicenseResponseTask> pendingChecks = new LinkedList<>();
	public final Set<LicenseResponseTask> checksInProgress = new HashSet<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * publicKey is ignored here, while the licensing library's LicenseChecker decodes it into the
	 * key that verifies signed answers and rejects a malformed one.
	 */
	public LicenseChecker(Context context, LicenseValidator validator, String publicKey) {
		this.context = context;
		this.validator = validator;
		this.packageName = context.getPackageName();
		String version = "";
		try {
			version = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			android.support.v4.media.AppHelpers.error("LicenseChecker", "No package info for " + packageName + ": checks go with no version code");
		}
		this.versionCode = version;
	}

	/** Holds each queued check until its timeout; see the class comment. */
	public synchronized void runChecks() {
		LicenseResponseTask task;
		while ((task = pendingChecks.poll()) != null) {
			checksInProgress.add(task);
			handler.postDelayed(new DispatchTask(new LicenseTimeoutTask(this, task), null, 5), TIMEOUT_MS);
		}
	}

	/** A check that could not be made counts as a retry; the callback then reports the outcome. */
	public synchronized void handleServiceError(LicenseResponseTask task) {
		validator.processServerResponse(LicenseValidator.RETRY);
		if (validator.allowAccess()) {
			// The callback's allow() takes no argument here, while the licensing library passes
			// the response code (RETRY) to allow as well as to dontAllow.
			task.callback.allow();
		} else {
			task.callback.dontAllow(LicenseValidator.RETRY);
		}
	}

	/** Ends a check; once none is left, the service connection is released. */
	public static void finishCheck(LicenseChecker checker, LicenseResponseTask task) {
		synchronized (checker) {
			checker.checksInProgress.remove(task);
			if (checker.checksInProgress.isEmpty() && checker.service != null) {
				checker.context.unbindService(checker);
				checker.service = null;
			}
		}
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		service = binder;
		runChecks();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
