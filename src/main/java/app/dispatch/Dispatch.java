package app.dispatch;

import app.net.Dispatcher;

public final class Dispatch extends Dispatcher {

    /**
     * volatile so other threads see the instance fully built once it is published.
     */
    public static volatile Dispatch instance;
    public final ExecutorDispatcher executor;

    public Dispatch() {
        super(2);
        this.executor = new ExecutorDispatcher();
    }

    /**
     * Delegates the main-thread check to the executor.
     */
    public final boolean isMainThread() {
        return this.executor.isMainThread();
    }
}
