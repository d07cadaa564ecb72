/*
 * Holds the write state for one download: the source URL, a destination path resolved through the
 * host, the expected length, and written and flag fields that start at zero or false.
 */
package app.download;

import java.io.FileOutputStream;

public final class DownloadWriter {
    public boolean closed;
    public int written;
    public String destination;
    public int length;
    public boolean paused;
    public String source;
    public FileOutputStream output;

    public DownloadWriter(DownloadInfo download, LicenseActivityHost host) {
        super();
        this.closed = false;
        this.written = 0;
        this.length = 0;
        this.paused = false;

        this.length = download.length;
        this.source = download.url;
        // The host turns the bare filename into the path that is written to.
        this.destination = host.resolve(download.filename);
    }
}
