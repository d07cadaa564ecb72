/*
 * println turns each call into one timestamped line and appends it to currentLog, opening the file
 * anew for every line. It does nothing while currentLog is null, so lines before setup are
 * dropped. The method is synchronized, so lines from different threads never interleave in the
 * file. deleteDirectory removes a whole folder tree.
 */
package app.logging;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.log.Logger;

/** The log chain's file link: appends each line to the current log file (set up by PlaybackController). */
public class LogFiles implements Logger {
    public static File logRoot;
    public static File currentLog;

    /**
     * Indexed by android.util.Log priority, from VERBOSE 2 to ASSERT 7; for example, 6 gives 'E',
     * while 0, 1 and values out of range give '?'.
     */
    private static final String LEVELS = "??VDIWEA";

    public static void deleteDirectory(File dir) {
        // Children are deleted first because a directory must be empty to delete; listFiles is
        // null for a non-directory or on an I/O error.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }

    @Override
    public synchronized void println(int priority, String tag, String message, Throwable throwable, Object... args) {
        // Read once, so the whole line goes to the same file even if currentLog is reassigned
        // meanwhile.
        File log = currentLog;
        if (log == null) {
            return;
        }
        // Formatting happens only when args are given, so a message containing '%' with no args is
        // written as is.
        String text = message == null ? "" : args.length > 0 ? String.format(message, args) : message;
        char level = priority >= 0 && priority < LEVELS.length() ? LEVELS.charAt(priority) : '?';
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()))
                .append(' ').append(level).append('/').append(tag).append(": ").append(text).append('\n');
        if (throwable != null) {
            sb.append(Log.getStackTraceString(throwable)).append('\n');
        }
        // The folder is recreated on each write, so logging resumes after it was deleted.
        log.getParentFile().mkdirs();
        try (Writer out = new FileWriter(log, true)) {
            out.write(sb.toString());
        } catch (IOException e) {
            // A write failure goes to logcat only and is not passed back through the chain.
            Log.w("LogFiles", "Unable to write " + log, e);
        }
    }
}
