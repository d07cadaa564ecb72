/*
 * Receives one log line: priority, tag, message, optional throwable and format arguments.
 */
package app.log;

/** One link of the app's log chain (AppHelpers.logChain is the head). */
public interface Logger {
    void println(int priority, String tag, String message, Throwable throwable, Object... args);
}
