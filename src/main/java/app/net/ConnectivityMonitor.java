/*
 * Holds what ConnectivityReceiver compares against: the network check, the listener to notify, and
 * the last connection state seen.
 */
package app.net;

import android.content.IntentFilter;

public final class ConnectivityMonitor {
    public final ChangeListener listener;
    public final ChangeListener network;
    public ConnectivityReceiver receiver;
    public IntentFilter filter;
    public boolean connected;

    public ConnectivityMonitor(ChangeListener listener, ChangeListener network) {
        super();
        this.listener = listener;
        this.network = network;
        // Seeded here, so the first broadcast notifies only on a real change.
        this.connected = network.isConnected();
    }
}
