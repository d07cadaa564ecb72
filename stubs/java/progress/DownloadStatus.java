package progress;

import android.content.Context;

import com.welvetra.mquran.R;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the downloader library's helpers (Google's downloader library is not served here):
 * expansion file names and checks, and the texts of the download screen and notification.
 */
public final class DownloadStatus {
	private DownloadStatus() {
	}

	/** main.&lt;version&gt;.&lt;package&gt;.obb (patch. for the other file), as AppHelpers.openExpansionFile reads it. */
	public static String getFileName(int version, Context context, boolean main) {
		return (main ? "main." : "patch.") + version + "." + context.getPackageName() + ".obb";
	}

	/** The expansion files live in the app's OBB folder. */
	public static File getFile(Context context, String fileName) {
		return new File(context.getObbDir(), fileName);
	}

	/** True when the file is there with the expected size; a file of another size may be deleted. */
	public static boolean isFileValid(Context context, String fileName, long size, boolean deleteOnMismatch) {
		File file = getFile(context, fileName);
		if (file.exists()) {
			if (file.length() == size) {
				return true;
			}
			if (deleteOnMismatch) {
				file.delete();
			}
		}
		return false;
	}

	/** "h:mm:ss" or "m:ss" for a duration in milliseconds. */
	public static String formatTime(long millis) {
		// The library's helper gives "HH:mm" above an hour and "mm:ss" below it, in the default
		// locale; here hours keep their seconds and the leading field is not padded.
		long seconds = Math.max(0, millis) / 1000;
		if (seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/** "1.50MB / 12.00MB". */
	public static String formatFraction(long done, long total) {
		// Digits are always in US form here, whereas the library formats them in the default
		// locale.
		return String.format(Locale.US, "%.2fMB / %.2fMB", done / 1048576f, total / 1048576f);
	}

	/** The text of a download state (1..19). */
	public static int getStatusMessageId(int state) {
		switch (state) {
			case 1: return R.string.state_idle;
			case 2: return R.string.state_fetching_url;
			case 3: return R.string.state_connecting;
			case 4: return R.string.state_downloading;
			case 5: return R.string.state_completed;
			case 6: return R.string.state_paused_network_unavailable;
			case 7: return R.string.state_paused_by_request;
			case 8: return R.string.state_paused_wifi_disabled;
			case 9: return R.string.state_paused_wifi_unavailable;
			case 10: return R.string.state_paused_wifi_disabled;
			case 11: return R.string.state_paused_wifi_unavailable;
			case 12: return R.string.state_paused_roaming;
			case 13: return R.string.state_paused_network_setup_failure;
			case 14: return R.string.state_paused_sdcard_unavailable;
			case 15: return R.string.state_failed_unlicensed;
			case 16: return R.string.state_failed_fetching_url;
			case 17: return R.string.state_failed_sdcard_full;
			case 18: return R.string.state_failed_cancelled;
			case 19: return R.string.state_failed;
			default: return R.string.state_unknown;
		}
	}
}
