/*
 * Implementations answer the current state and react to each reported change.
 */
package app.net;

/**
 * The client of ConnectivityMonitor: asked whether the network is up, and told when that flips.
 * The download service (LicenseActivityHost) is one.
 */
public interface ChangeListener {
    boolean isConnected();

    void onChange();
}
