/*
 * Checked throwable with no message, code or cause; callers can tell it apart from
 * DownloadException only by its type.
 */
package app.download;

public final class DownloadCancelledException extends Throwable {
    public DownloadCancelledException() {
        super();
    }
}
