/*
 * Runs DataDownloaderService under Robolectric against a small HTTP server on a background thread
 * that serves one random megabyte slowly. The first test pauses mid-transfer and resumes, checking
 * the Range header, the state sequence, the final progress and the file's bytes; the second starts
 * without a network, fires the restart alarm and lets the restarted service finish. Callbacks land
 * in synchronized lists that until polls while running the main looper.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Messenger;
import com.welvetra.mquran.DataDownloaderService;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import progress.ClientHelper;
import progress.DownloadStatus;
import progress.NotificationListener;
import progress.Progress;
import progress.StatusListener;

/** J33 behind the licence check: the download engine against a server on 127.0.0.1, and the restart alarm. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
    /**
     * States and progress reports in arrival order, as the client listener receives them.
     */
    final List<Integer> states = Collections.synchronizedList(new ArrayList<>());
    final List<Progress> progress = Collections.synchronizedList(new ArrayList<>());
    final ClientHelper client = new ClientHelper(new NotificationListener() {
        public void onMessenger(Messenger messenger) {}
        public void onStatusChanged(int state) { states.add(state); }
        public void onProgress(Progress p) { progress.add(p); }
    });
    /**
     * 1 MiB sent in 8192-byte chunks every 20 ms takes about 128 × 20 ms, roughly 2.6 s, leaving
     * time to pause mid-transfer.
     */
    byte[] data = new byte[1 << 20];
    /**
     * The Range header of each request, null when absent; appended by the server thread.
     */
    final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    ServerSocket server;
    String name;

    /** Serves data (at most 4 requests, 8 KB every 20 ms), answering a Range request with the rest. */
    @Before
    public void serve() throws IOException {
        ShadowEnvironment.addExternalDir("sdcard");
        // A fixed seed gives the same bytes every run.
        new Random(7).nextBytes(data);
        name = DownloadStatus.getFileName(1, RuntimeEnvironment.getApplication(), true);
        // Port 0 lets the system pick a free port; info reads it back.
        server = new ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            for (int i = 0; i < 4; i++) {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    String range = null;
                    // Reads headers up to the blank line; the Range value is what follows the six
                    // characters of "range:".
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); )
                        if (line.toLowerCase().startsWith("range:")) range = line.substring(6).trim();
                    ranges.add(range);
                    // "bytes=262144-" yields 262144; with no header the body starts at 0.
                    int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
                    OutputStream out = socket.getOutputStream();
                    // From 262144 the reply is 206 with "bytes 262144-1048575/1048576" and
                    // Content-Length 786432; from 0 it is a plain 200 with the whole length.
                    out.write(((from > 0 ? "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + (data.length - 1)
                            + "/" + data.length : "HTTP/1.1 200 OK") + "\r\nContent-Length: " + (data.length - from)
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    for (int p = from; p < data.length; p += 8192) {
                        out.write(data, p, Math.min(8192, data.length - p));
                        out.flush();
                        Thread.sleep(20);
                    }
                } catch (IOException | InterruptedException e) {
                    // the client went away (pause) or the test ended
                }
            }
        }, "test-server");
        // Daemon so a server still waiting cannot keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void close() throws IOException {
        // Once closed, any accept still due fails at once and the loop runs out.
        server.close();
    }

    /**
     * Polls every 10 ms, running the main looper's queued work each time, and fails after 30
     * seconds.
     */
    static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    DownloadInfo info() {
        return new DownloadInfo(data.length, "http://127.0.0.1:" + server.getLocalPort() + "/" + name, name);
    }

    @Test
    public void downloadsWithProgressPausesAndResumesWithRange() throws Exception {
        DataDownloaderService service = Robolectric.buildService(DataDownloaderService.class).create().get();
        // The client's messenger goes in under EMH; the returned binder is wrapped as the remote
        // used to pause and continue.
        StatusListener remote = new StatusListener(new Messenger(service.onBind(new Intent().putExtra("EMH", client.messenger))), 1);
        remote.setNetworkPolicy(1);
        shadowOf(Looper.getMainLooper()).idle();
        service.download(info());
        // The first progress report means bytes are flowing, so the pause lands mid-file.
        until(() -> !progress.isEmpty());
        remote.pauseDownload();
        until(() -> states.contains(7));
        // The partial file beside the target keeps the bytes received before the pause; its length
        // is the Range start expected on resume.
        File partial = new File(service.resolve(name) + ".tmp");
        long paused = partial.length();
        assertTrue(paused + " bytes before the pause", paused > 0 && paused < data.length);

        remote.continueDownload();
        until(() -> states.contains(5));
        assertEquals(List.of(3, 4, 7, 3, 4, 5), states);
        // Exactly two requests: the first with no Range, the second asking for the rest from the
        // paused length, so nothing was fetched twice.
        assertEquals(java.util.Arrays.asList(null, "bytes=" + paused + "-"), ranges);
        Progress last = progress.get(progress.size() - 1);
        assertEquals(data.length, last.overallTotal);
        assertEquals(data.length, last.overallProgress);
        // On completion the partial file is gone and the target holds every byte served.
        assertFalse(partial.exists());
        assertArrayEquals(data, Files.readAllBytes(new File(service.resolve(name)).toPath()));
    }

    @Test
    public void withoutNetworkTheAlarmRestartsTheServiceWhichGoesOn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept to restore the connection once the service has given up.
        android.net.NetworkInfo mobile = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        DataDownloaderService first = Robolectric.buildService(DataDownloaderService.class).create().get();
        first.onBind(new Intent().putExtra("EMH", client.messenger));
        first.download(info());
        until(() -> states.contains(6));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The operation of the alarm the service scheduled after failing without a network.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the alarm queues a service start; its intent is taken from the shadow application
        // and used to build the second instance, as the system would.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DataDownloaderService.class.getName(), restart.getComponent().getClassName());

        ServiceController<DataDownloaderService> second = Robolectric.buildService(DataDownloaderService.class, restart).create();
        second.get().onBind(new Intent().putExtra("EMH", client.messenger));
        new StatusListener(new Messenger(second.get().onBind(new Intent())), 1).setNetworkPolicy(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Start flags 0 and start id 1; the restarted service picks up the download and completes
        // it.
        second.startCommand(0, 1);
        until(() -> states.contains(5));
        assertArrayEquals(data, Files.readAllBytes(new File(second.get().resolve(name)).toPath()));
    }
}
