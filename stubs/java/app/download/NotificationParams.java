package app.download;

import android.app.PendingIntent;

/**
 * Stand-in for the downloader library's notification contents (Google's downloader library is
 * not served here), filled by DownloadNotification.onProgress.
 */
public final class NotificationParams {
	public long downloaded;
	public long total;
	public int icon;
	public PendingIntent contentIntent;
	public String ticker;
	public CharSequence title;
	public long remaining;
}
