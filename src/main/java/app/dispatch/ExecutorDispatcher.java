/*
 * Implements the task executor contract directly. Disk work runs on a fixed pool of two threads
 * made by WorkerThreadFactory. Main-thread work is posted through a Handler on the main looper,
 * created on the first post. A thread counts as main when it is the main looper's thread.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorDispatcher extends TaskExecutor {

    public final Object lock = new Object();

    public final ExecutorService diskIO;
    public volatile Handler mainHandler;

    public ExecutorDispatcher() {
        diskIO = Executors.newFixedThreadPool(2, new WorkerThreadFactory());
    }

    @Override
    public final void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    @Override
    public final void postToMainThread(Runnable runnable) {
        // Only the creation is guarded, so concurrent first posts make just one Handler; the field
        // is volatile so the post after the block sees an instance that another thread created.
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    @Override
    public final boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
