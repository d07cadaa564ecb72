package app.dispatch;

import android.os.Looper;

import app.net.Dispatcher;

import java.util.concurrent.Executors;

public final class ExecutorDispatcher extends Dispatcher {

    public final Object lock = new Object();

    public ExecutorDispatcher() {
        super(2);
        Executors.newFixedThreadPool(2, new WorkerThreadFactory());
    }

    public final boolean isMainThread() {
        // True only on the thread of the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
