/*
 * Starts the app as a user would, then logs an error with an exception and a warning, and reads
 * the day's log file back as UTF-8 to find each line with its level letter and tag.
 */
package android.support.v4.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;
import app.logging.LogFiles;
import app.reader.PlaybackController;
import com.welvetra.mquran.Launcher;
import com.welvetra.mquran.MainActivity;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The log chain the start-up sets up (AppHelpers.logChain -> logcat -> today's log file): lines, levels and stack traces. */
@RunWith(RobolectricTestRunner.class)
public class LogChainTest {

    @Test
    public void theStartUpsChainWritesLinesAndTracesToTodaysLogFile() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        // Cleared so this start really initializes the controller and logs the Initialize
        // Controller line checked below.
        PlaybackController.getInstance().initialized = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.settle();

        AppHelpers.log(Log.ERROR, "DATA", "Unable to read 100%", new IllegalStateException("bad volume"));
        AppHelpers.warn("DATA", "a warning");

        // The current log lies two directory levels below the log root.
        assertEquals(LogFiles.logRoot, LogFiles.currentLog.getParentFile().getParentFile());
        assertTrue(LogFiles.currentLog.getName().endsWith(".log"));
        String log = new String(Files.readAllBytes(LogFiles.currentLog.toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains(" I/Controller: Initialize Controller\n"));
        // The stack trace follows the message on its own lines, starting with the exception and
        // then this test's frames.
        assertTrue(log, log.contains(" E/DATA: Unable to read 100%\njava.lang.IllegalStateException: bad volume\n"
                + "\tat android.support.v4.media.LogChainTest."));
        assertTrue(log, log.contains(" W/DATA: a warning\n"));
    }
}
