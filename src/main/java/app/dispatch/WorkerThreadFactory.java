/*
 * Threads get numbers from 0 in creation order.
 */
package app.dispatch;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names the disk-IO threads of ExecutorDispatcher (androidx keeps its own factory private). */
public final class WorkerThreadFactory implements ThreadFactory {
    public final AtomicInteger count = new AtomicInteger(0);

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // getAndIncrement keeps the numbers distinct even when the executor creates several
        // threads at once, so names run arch_disk_io_0, arch_disk_io_1, and so on.
        thread.setName("arch_disk_io_" + count.getAndIncrement());
        return thread;
    }
}
