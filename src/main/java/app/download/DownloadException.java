/*
 * Checked throwable that pairs a message, and optionally an underlying Exception cause, with an
 * integer error code that callers read directly.
 */
package app.download;

public final class DownloadException extends Throwable {
    public final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public DownloadException(int errorCode, String message, Exception cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
