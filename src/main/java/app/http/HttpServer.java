/*
 * start binds the listening socket and launches the accept loop in run on its own thread. Each
 * accepted socket is recorded in clients and served on a separate thread, which removes it again
 * when done. clients is guarded by this, and log by its own monitor. After each reply, a snapshot
 * of the log goes to the host's handler as a DispatchTask of kind 8, so the view is updated on the
 * host's thread.
 */
package app.http;

import android.text.Html;

import app.ui.DispatchTask;
import app.ui.entity.Column;
import app.ui.entity.DatabaseManager;
import app.ui.entity.Entity;
import net.sf.talmetec.entities.web.AndroidWebServerActivity;
import sockets.SocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;

/**
 * Serves the rows that match the host's FILTER entity as an HTML table on port 8765. Each
 * request is added to the log shown in the host's text view.
 */
public final class HttpServer implements Runnable {
    public static final int PORT = 8765;
    public final AndroidWebServerActivity host;
    public ServerSocket serverSocket;
    public final HashSet<Socket> clients = new HashSet<Socket>();
    public Thread serverThread;
    public final StringBuilder log = new StringBuilder();

    public HttpServer(AndroidWebServerActivity host) {
        this.host = host;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // Address reuse lets the port be bound again right after an earlier server socket on it
        // was closed.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(PORT));
        serverThread = new Thread(this, "HttpServer");
        serverThread.start();
    }

    @Override
    public void run() {
        // Closing serverSocket ends the loop: a blocked accept throws, and run returns.
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            // Client threads remove sockets concurrently, so every access to clients holds the
            // same monitor.
            synchronized (this) {
                clients.add(socket);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(socket);
                }
            }, "HttpClient").start();
        }
    }

    public void serve(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            // Only the request line is kept, for the log; it is null if the client closes before
            // sending one.
            String request = in.readLine();
            // Headers are drained up to the blank line that ends them, or up to the end of the
            // stream.
            for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
                // the headers are read and not used
            }
            // The page is built anew for each request from the host's current filter, so every
            // reply reflects the database at that moment.
            String body = page(host.filter);
            byte[] content = body.getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            // Content-Length counts the UTF-8 bytes of the body, not its characters, so a
            // non-ASCII value stays correctly framed.
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Length: "
                    + content.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(content);
            out.flush();
            synchronized (log) {
                log.append(socket.getInetAddress().getHostAddress()).append(' ').append(request).append('\n');
                // A copy of the log is posted, so the receiving thread never reads the builder
                // while another client appends to it.
                host.handler.post(new DispatchTask(this, new StringBuilder(log), 8));
            }
        } catch (Exception e) {
            // Any failure is sent to the log chain at priority 6; the finally block still drops
            // and closes the socket.
            android.support.v4.media.AppHelpers.log(6, "HttpServer", "request failed", e);
        } finally {
            synchronized (this) {
                clients.remove(socket);
            }
            SocketServer.closeSocket(socket);
        }
    }

    /** An HTML table: one header cell per column, one row per matching entity. */
    public static String page(Entity filter) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>")
                .append(filter.getTableName()).append("</title></head><body><table border=\"1\"><tr>");
        for (Column column : filter.columns.values()) {
            html.append("<th>").append(Html.escapeHtml(column.columnName)).append("</th>");
        }
        html.append("</tr>");
        for (Object row : DatabaseManager.getInstance().findAll(filter)) {
            html.append("<tr>");
            for (Column column : ((Entity) row).columns.values()) {
                html.append("<td>").append(column.value == null ? "" : Html.escapeHtml(String.valueOf(column.value))).append("</td>");
            }
            html.append("</tr>");
        }
        return html.append("</table></body></html>").toString();
    }
}
