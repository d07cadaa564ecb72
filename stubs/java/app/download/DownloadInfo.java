package app.download;

/**
 * Stand-in for the downloader library's download record (Google's downloader library is not
 * served here): one file to fetch, its size in bytes (0 when unknown), URL and file name.
 */
public final class DownloadInfo {
	public final int length;
	public final String url;
	public final String filename;

	public DownloadInfo(int length, String url, String filename) {
		this.length = length;
		this.url = url;
		this.filename = filename;
	}
}
