package progress;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the downloader library's Messenger proxies (Google's downloader library is not
 * served here). Kind 1 talks to the download service (continue, pause, network policy, the
 * client's Messenger); kind 0 talks to the client (state, progress). The service handles the
 * kind-1 messages in LicenseActivityHost, the client in ClientHelper.
 */
public final class StatusListener {
	public static final int CONTINUE = 1;
	public static final int PAUSE = 2;
	public static final int NETWORK_POLICY = 3;
	public static final int CLIENT_UPDATED = 4;
	public static final int STATE = 5;
	public static final int PROGRESS = 6;

	public final Messenger messenger;

	/**
	 * kind is ignored and every call is sent to messenger, whereas the library keeps separate
	 * service and client proxies, each offering only its own side's calls.
	 */
	public StatusListener(Messenger messenger, int kind) {
		this.messenger = messenger;
	}

	private void send(int what, int arg, String key, android.os.Parcelable value) {
		Message message = Message.obtain(null, what, arg, 0);
		if (key != null) {
			Bundle data = new Bundle();
			data.putParcelable(key, value);
			message.setData(data);
		}
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			android.support.v4.media.AppHelpers.log(6, "DOWNLOADER", "Message not delivered", e);
		}
	}

	public void continueDownload() {
		send(CONTINUE, 0, null, null);
	}

	public void pauseDownload() {
		send(PAUSE, 0, null, null);
	}

	/** 1 allows the download over mobile data, 0 waits for Wi-Fi. */
	public void setNetworkPolicy(int policy) {
		send(NETWORK_POLICY, policy, null, null);
	}

	public void onClientUpdated(Messenger client) {
		send(CLIENT_UPDATED, 0, "EMH", client);
	}

	public void onStatusChanged(int state) {
		send(STATE, state, null, null);
	}

	public void onProgress(Progress progress) {
		send(PROGRESS, 0, "progress", progress);
	}
}
