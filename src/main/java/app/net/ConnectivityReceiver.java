/*
 * On each broadcast, rechecks connectivity through the monitor's network source and calls the
 * monitor's listener only when the result differs from the stored state.
 */
package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConnectivityReceiver extends BroadcastReceiver {
    public final ConnectivityMonitor monitor;

    public ConnectivityReceiver(ConnectivityMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        ConnectivityMonitor m = this.monitor;

        boolean connected = m.network.isConnected();
        if (connected == m.connected) return;

        // The new state is stored before notifying, so the listener reads the updated value from
        // the monitor.
        m.connected = connected;
        m.listener.onChange();
    }
}
