/*
 * Parallel runs use the shared THREAD_POOL_EXECUTOR; otherwise execute queues the task on
 * AsyncTask's default serial executor.
 */
package app.task;

import android.os.AsyncTask;

/** Starts an AsyncTask: in parallel on the thread pool, or on the serial executor. */
public final class AsyncRunner {
    private AsyncRunner() {
    }

    public static void run(boolean parallel, AsyncTask task, Object... params) {
        if (parallel) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }
}
