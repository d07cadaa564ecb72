/*
 * Runs an HTTP server while this screen is alive and shows the device's Wi-Fi address for reaching
 * it. onCreate checks that the database finders are loaded and reads the FILTER entity, onResume
 * starts the server once and refreshes the address text, and onDestroy stops the server by closing
 * its listening socket, then each client socket, then waiting for its thread.
 */
package net.sf.talmetec.entities.web;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.http.HttpServer;

import com.welvetra.mquran.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Locale;

import sockets.SocketServer;

import app.ui.entity.DatabaseManager;
import app.ui.entity.Entity;

public class AndroidWebServerActivity extends AppCompatActivity {

    public final Handler handler = new Handler();
    public Entity filter;

    public final static int defaultFlag = 0;

    public HttpServer server;
    public TextView helloText;

	@Override
public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// データベースがロードされていない場合抜ける
		if (!DatabaseManager.getInstance().hasFinders()) {
			this.finish();
			return;
		}

		final Intent i = this.getIntent();
		// 必ず入っている前提（なきゃエラー吐くべき）
		filter = i.getParcelableExtra("FILTER");

		setContentView(R.layout.http_server_layout);
		helloText = (TextView) findViewById(R.id.hello);
	}

	@Override
public final void onDestroy() {
		super.onDestroy();

		if (server != null) {
			try {
				// サーバー停止
				final ServerSocket serverSocket = server.serverSocket;
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (final IOException e) {
						// closing errors are ignored
					}
				}
				// Client sockets are closed while holding the server's monitor, so other code that
				// locks the server cannot change the set during this loop.
				synchronized (server) {
					for (final Socket socket : (HashSet<Socket>) server.clients) {
						SocketServer.closeSocket(socket);
					}
				}
				final Thread serverThread = server.serverThread;
				if (serverThread != null) {
					serverThread.join();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
public final void onResume() {
		super.onResume();

		final TextView text = ((TextView) findViewById(R.id.ipaddr));
		final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		final WifiInfo wifiInfo = wm.getConnectionInfo();
		final int ip = wifiInfo.getIpAddress();
		// アドレス表示
		text.setText("Please access! http://" +
				String.format(Locale.ENGLISH, "%d.%d.%d.%d",
						(ip & 0xff),
						(ip >> 8 & 0xff),
						(ip >> 16 & 0xff),
						(ip >> 24 & 0xff)) + ":8765  ");

		try {
			// サーバスタート (once: it keeps running until onDestroy)
			if (server == null) {
				server = new HttpServer(AndroidWebServerActivity.this);
				server.start();
			}

		} catch (final IOException e) {
			e.printStackTrace();
			// Nothing listens, so no address is offered; the next resume starts a new server.
			text.setText("Server not started: " + e.getMessage());
			android.support.v4.media.AppHelpers.closeQuietly(server.serverSocket);
			server = null;
		}
	}
}
