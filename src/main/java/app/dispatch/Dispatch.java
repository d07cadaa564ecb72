/*
 * Adapts the arch-core task executor contract by passing each of its three calls to the
 * ExecutorDispatcher built in the constructor, so main-thread checks, disk work and main-thread
 * posts all share that dispatcher's thread pool and handler.
 */
package app.dispatch;

import androidx.arch.core.executor.TaskExecutor;

public final class Dispatch extends TaskExecutor {

    public static volatile Dispatch instance;
    public final ExecutorDispatcher executor;

    public Dispatch() {
        this.executor = new ExecutorDispatcher();
    }

    @Override
    public final boolean isMainThread() {
        return this.executor.isMainThread();
    }

    @Override
    public final void executeOnDiskIO(Runnable runnable) {
        this.executor.executeOnDiskIO(runnable);
    }

    @Override
    public final void postToMainThread(Runnable runnable) {
        this.executor.postToMainThread(runnable);
    }
}
