package progress;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.welvetra.mquran.DataDownloaderService;

/**
 * Stand-in for the downloader library's client stub (Google's downloader library is not served
 * here). The screen binds connection to serviceClass with messenger in "EMH"; the service's
 * Messenger, states and progress then reach the screen on the main thread.
 */
public final class ClientHelper {
	public final Messenger messenger;
	public final ServiceConnection connection;
	public final Class<?> serviceClass = DataDownloaderService.class;
	public Context context;
	public boolean bound;

	public ClientHelper(final NotificationListener client) {
		messenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
					case StatusListener.STATE:
						client.onStatusChanged(message.arg1);
						break;
					case StatusListener.PROGRESS:
						Bundle data = message.getData();
						data.setClassLoader(Progress.class.getClassLoader());
						client.onProgress((Progress) data.getParcelable("progress"));
						break;
					default:
						super.handleMessage(message);
				}
			}
		});
		// The library's stub binds and unbinds itself in its own connect and disconnect; here the
		// caller binds, this class never sets bound, and a disconnect tells the client nothing.
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				client.onMessenger(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
	}
}
