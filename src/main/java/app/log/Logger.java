package app.log;

/** One link of the app's log chain (a_2.d0 is the head). */
public interface Logger {
    void println(int priority, String tag, String message, Throwable throwable, Object... args);
}
