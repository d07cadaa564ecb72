/*
 * Drives the web-server screen end to end under Robolectric. The list screen's toolbar command
 * produces the intent that starts the server activity, and get() then talks to the running server
 * over a real loopback socket. The steps check the shown address, the served table, the request
 * log, serving again after pause and resume, and that destroying the activity frees the port, so
 * the lifecycle calls must run in this order.
 */
package net.sf.talmetec.entities.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.R;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import net.sf.talmetec.entities.ListConversation;
import net.sf.talmetec.entities.ListConversationTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The list's "HTTP server" command serves the listed table on port 8765 and logs each request. */
@RunWith(RobolectricTestRunner.class)
public class AndroidWebServerActivityTest {

    /**
     * Fetches the root page and returns its body decoded as UTF-8. Any status other than 200 fails
     * with an AssertionError, while a refused connection throws IOException, which the final step
     * relies on.
     */
    static String get() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8765/").openConnection();
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void servesTheListedRowsAndLogsTheRequest() throws Exception {
        ListConversation<?> list = ListConversationTest.openContexts();
        ListConversationTest.toolbarItem(list, R.id.list_base_layout_enableHTTPServer);
        // The activity is built from the intent that the list screen has just started, so it
        // receives whatever the toolbar command put in that intent. setup() takes it through
        // create, start and resume before the server is queried.
        ActivityController<AndroidWebServerActivity> server = Robolectric.buildActivity(AndroidWebServerActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        TextView address = server.get().findViewById(R.id.ipaddr);
        assertTrue(address.getText().toString(), address.getText().toString().startsWith("Please access! http://"));

        String page = get();
        assertTrue(page, page.contains("<th>CONTEXT_NAME</th>") && page.contains("<td>Chapters</td>"));
        Launcher.settle();
        String log = ((TextView) server.get().findViewById(R.id.hello)).getText().toString();
        assertTrue(log, log.contains("127.0.0.1 GET / HTTP/1.1"));

        server.pause().resume();
        assertTrue(get().contains("<td>Parts</td>"));
        server.pause().stop().destroy();
        try {
            get();
            fail("the server still answers after onDestroy");
        } catch (IOException closed) {
            // connection refused: the port was released
        }
    }
}
