package app.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the downloader library's HTTP client (Google's downloader library is not served
 * here): opens a download's URL, from a byte offset when a download resumes.
 */
public final class DownloadClient {
	public final String userAgent;

	public DownloadClient(String userAgent) {
		this.userAgent = userAgent;
	}

	public HttpURLConnection open(String url, long offset) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		if (offset > 0) {
			connection.setRequestProperty("Range", "bytes=" + offset + "-");
		}
		return connection;
	}
}
