package app.download;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.media.AppHelpers;

import com.welvetra.mquran.DataAlarmReceiver;
import com.welvetra.mquran.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import app.net.ChangeListener;
import app.net.ConnectivityMonitor;
import app.net.ConnectivityReceiver;
import app.ui.DispatchTask;
import progress.DownloadStatus;
import progress.Progress;
import progress.StatusListener;

/**
 * Stand-in for the downloader library's download service (Google's downloader library is not
 * served here); DataDownloaderService extends it.
 * <ul>
 * <li>startDownloader starts the service unless the main expansion file is already in place.</li>
 * <li>The service goes on with a download it had begun (kept in its preferences); otherwise it
 * posts the licence check (DispatchTask kind 4), the only source of the download's address. The
 * check stays in force (see app.license.LicenseChecker): from the screen no download starts.</li>
 * <li>download(DownloadInfo) is the engine: it fetches the file over HTTP into "&lt;file&gt;.tmp"
 * beside the expansion file's path (resolve), resumes from the bytes already there, reports
 * states and progress to stateListener (the notification, which forwards them to the bound
 * screen) and moves the file in place when it is complete.</li>
 * <li>The screen sends pause, continue, the network policy and its Messenger as messages
 * (progress.StatusListener kind 1). Without a network, or on mobile data without the user's
 * approval, the download waits; a network change (ConnectivityMonitor) or the alarm
 * (DataAlarmReceiver) takes it up again.</li>
 * </ul>
 */
public class LicenseActivityHost extends Service implements ChangeListener {
	/** True while the service runs. */
	public static boolean ENABLED;
	private static boolean checking;
	private static final String STORE = "app.download.state";

	public PendingIntent pendingIntent;
	public DownloadNotification stateListener;
	public final DownloadClient client = new DownloadClient("mQuran");
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			handleCommand(message);
		}
	});
	private SharedPreferences store;
	private DownloadInfo current;
	private Thread worker;
	private volatile boolean pauseRequested;
	private ConnectivityMonitor monitor;

	public static void setChecking(boolean value) {
		checking = value;
	}

	/**
	 * Returns 0 when the main expansion file is in place, otherwise starts the service: 2 when it
	 * has a download to go on with, 1 when the licence check comes first.
	 */
	public static int startDownloader(Context context, PendingIntent pendingIntent, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		// The package info is fetched only so that a missing package throws NameNotFoundException;
		// the downloader library's service compares its version code with that of the stored
		// download.
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		String name = DownloadStatus.getFileName(Integer.parseInt(context.getString(R.string.obbversion)), context, true);
		if (DownloadStatus.isFileValid(context, name, Long.parseLong(context.getString(R.string.obbsize)), false)) {
			return 0;
		}
		Intent intent = new Intent(context, serviceClass);
		intent.putExtra("EPI", pendingIntent);
		context.startService(intent);
		return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).contains("url") ? 2 : 1;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ENABLED = true;
		store = getSharedPreferences(STORE, Context.MODE_PRIVATE);
		stateListener = new DownloadNotification(this, getApplicationInfo().loadLabel(getPackageManager()));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra("EPI")) {
			pendingIntent = intent.getParcelableExtra("EPI");
			stateListener.contentIntent = pendingIntent;
		}
		DownloadInfo stored = storedDownload();
		if (stored != null) {
			download(stored);
		} else if (!checking) {
			handler.post(new DispatchTask(this, this, pendingIntent));
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Messenger screen = intent.getParcelableExtra("EMH");
		if (screen != null) {
			stateListener.onMessenger(screen);
		}
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		ENABLED = false;
		pauseRequested = true;
		if (monitor != null) {
			unregisterReceiver(monitor.receiver);
			monitor = null;
		}
		super.onDestroy();
	}

	/** The path of an expansion file: the app's OBB folder, where AppHelpers.openExpansionFile reads it. */
	public String resolve(String filename) {
		return DownloadStatus.getFile(this, filename).getPath();
	}

	private DownloadInfo storedDownload() {
		if (!store.contains("url")) {
			return null;
		}
		return new DownloadInfo(store.getInt("length", 0), store.getString("url", null), store.getString("filename", null));
	}

	private void handleCommand(Message message) {
		switch (message.what) {
			case StatusListener.CONTINUE:
				pauseRequested = false;
				DownloadInfo info = current != null ? current : storedDownload();
				if (info != null) {
					download(info);
				}
				break;
			case StatusListener.PAUSE:
				pauseRequested = true;
				if (worker == null || !worker.isAlive()) {
					stateListener.onStatusChanged(7);
				}
				break;
			case StatusListener.NETWORK_POLICY:
				store.edit().putInt("networkPolicy", message.arg1).apply();
				break;
			case StatusListener.CLIENT_UPDATED:
				Bundle data = message.getData();
				stateListener.onMessenger((Messenger) data.getParcelable("EMH"));
				break;
			default:
				break;
		}
	}

	/** Starts (or goes on with) the download of one file; see the class comment. */
	public synchronized void download(DownloadInfo info) {
		current = info;
		store.edit().putString("url", info.url).putString("filename", info.filename).putInt("length", info.length).apply();
		if (worker != null && worker.isAlive()) {
			return;
		}
		pauseRequested = false;
		NetworkInfo network = activeNetwork();
		if (network == null || !network.isConnected()) {
			stateListener.onStatusChanged(6);
			waitForNetwork();
			return;
		}
		if (network.getType() == ConnectivityManager.TYPE_MOBILE && store.getInt("networkPolicy", 0) == 0) {
			stateListener.onStatusChanged(9);
			waitForNetwork();
			return;
		}
		final DownloadWriter writer = new DownloadWriter(info, this);
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				transfer(writer);
			}
		}, "Downloader");
		worker.start();
	}

	private void transfer(DownloadWriter writer) {
		File target = new File(writer.destination);
		File partial = new File(writer.destination + ".tmp");
		partial.getAbsoluteFile().getParentFile().mkdirs();
		HttpURLConnection connection = null;
		stateListener.onStatusChanged(3);
		try {
			connection = client.open(writer.source, partial.length());
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new DownloadException(19, "HTTP " + code + " for " + writer.source);
			}
			// 206 continues the partial file, 200 starts it again.
			boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
			writer.written = resumed ? (int) partial.length() : 0;
			long total = writer.length > 0 ? writer.length : writer.written + connection.getContentLength();
			// No free-space check is made before writing; the downloader library's service checks
			// the free space before saving a file and fails when it is short.
			writer.output = new FileOutputStream(partial, resumed);
			stateListener.onStatusChanged(4);
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[16384];
			long started = System.currentTimeMillis();
			long startBytes = writer.written;
			long reported = 0;
			for (int n; (n = in.read(buffer)) != -1; ) {
				if (pauseRequested) {
					writer.paused = true;
					throw new DownloadCancelledException();
				}
				writer.output.write(buffer, 0, n);
				writer.written += n;
				long now = System.currentTimeMillis();
				if (now - reported >= 500 || writer.written == total) {
					reported = now;
					float speed = (writer.written - startBytes) / (float) Math.max(1, now - started);
					long remaining = speed > 0 ? (long) ((total - writer.written) / speed) : 0;
					stateListener.onProgress(new Progress(total, writer.written, remaining, speed));
				}
			}
			writer.output.close();
			writer.closed = true;
			if (total > 0 && writer.written != total) {
				throw new DownloadException(19, "Got " + writer.written + " of " + total + " bytes");
			}
			if (!partial.renameTo(target)) {
				throw new DownloadException(19, "Unable to move " + partial + " to " + target);
			}
			store.edit().remove("url").remove("filename").remove("length").apply();
			current = null;
			stateListener.onStatusChanged(5);
			stopSelf();
		} catch (DownloadCancelledException e) {
			stateListener.onStatusChanged(7);
		} catch (DownloadException e) {
			AppHelpers.log(6, "DOWNLOADER", "Download failed", e);
			stateListener.onStatusChanged(e.errorCode);
		} catch (IOException e) {
			// A broken connection: the download waits for the network and then goes on.
			AppHelpers.log(6, "DOWNLOADER", "Download interrupted", e);
			stateListener.onStatusChanged(6);
			waitForNetwork();
		} finally {
			if (writer.output != null && !writer.closed) {
				try {
					writer.output.close();
				} catch (IOException ignored) {
				}
				writer.closed = true;
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private NetworkInfo activeNetwork() {
		return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	private synchronized void waitForNetwork() {
		if (monitor == null) {
			monitor = new ConnectivityMonitor(this, this);
			monitor.receiver = new ConnectivityReceiver(monitor);
			monitor.filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(monitor.receiver, monitor.filter);
		}
		// Should the service be gone by then, the alarm starts it again (DataAlarmReceiver).
		Intent alarm = new Intent(this, DataAlarmReceiver.class).putExtra("EPI", pendingIntent);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
				PendingIntent.getBroadcast(this, 0, alarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	@Override
	public boolean isConnected() {
		NetworkInfo network = activeNetwork();
		return network != null && network.isConnected();
	}

	/** The network came or went: a waiting download goes on. */
	@Override
	public void onChange() {
		DownloadInfo info = current != null ? current : storedDownload();
		if (isConnected() && info != null && !pauseRequested) {
			download(info);
		}
	}
}
