/*
 * Has one file indexed by the media scanner: the constructor opens the connection, the connected
 * callback scans the file's absolute path with no MIME type given, and the completion callback
 * disconnects.
 */
package app.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public final class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

    public final File file;
    public final MediaScannerConnection connection;

    public ScanClient(Context activity, File file) {
        this.file = file;
        this.connection = new MediaScannerConnection(activity, this);
        this.connection.connect();
    }

    @Override
    public final void onMediaScannerConnected() {
        this.connection.scanFile(this.file.getAbsolutePath(), null);
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        this.connection.disconnect();
    }
}
