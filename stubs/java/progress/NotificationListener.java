package progress;

import android.os.Messenger;

/**
 * Stand-in for the downloader library's client interface (Google's downloader library is not
 * served here). The download screen and the service's notification get the other side's
 * Messenger, the download state (1..19) and the progress.
 */
public interface NotificationListener {
	void onMessenger(Messenger messenger);

	void onStatusChanged(int state);

	void onProgress(Progress progress);
}
