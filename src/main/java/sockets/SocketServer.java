/*
 * Holds static socket helpers only; the private constructor keeps it from being instantiated.
 */
package sockets;

import java.io.IOException;
import java.net.Socket;

/** Socket helpers of the list web server. */
public final class SocketServer {
    private SocketServer() {
    }

    /** Closes the socket; a failure to close is ignored. */
    public static void closeSocket(Socket socket) {
        // A null socket is not guarded and throws before the try.
        try {
            socket.close();
        } catch (IOException e) {
            // already closed or broken: nothing left to release
        }
    }
}
