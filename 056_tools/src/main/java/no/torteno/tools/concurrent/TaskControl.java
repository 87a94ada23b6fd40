/*
 * Counts tasks from wrapping until their wrapper ends: createManagedRunnable raises pending, the
 * wrapper lowers it in a finally block and wakes waiters, and join, waitFor and isFinished read it
 * under the same monitor. Cancelling the inherited flag makes wrappers that have not yet started
 * skip their task.
 */
package no.torteno.tools.concurrent;

/**
 * Cancels a group of tasks: once cancelled, the tasks it manages that have not started do nothing. Callers can wait
 * until every managed task has run or been skipped.
 */
public class TaskControl extends CancelToken implements RunnableManager {

    /**
     * Guarded by this object's monitor; a wrapper that is made but never run keeps it above zero.
     */
    private int pending;

    @Override
    public Runnable createManagedRunnable(Runnable task) {
        synchronized (this) {
            pending++;
        }
        return () -> {
            try {
                if (!isCancelled()) {
                    task.run();
                }
            } finally {
                // this inside the lambda is the TaskControl, so the decrement and notifyAll use
                // the monitor that join and waitFor wait on.
                synchronized (this) {
                    pending--;
                    notifyAll();
                }
            }
        };
    }

    /** Whether every managed task has run or been skipped. */
    public synchronized boolean isFinished() {
        return pending == 0;
    }

    /** Waits until every managed task has run or been skipped. */
    public synchronized void join() {
        while (pending > 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits at most the given milliseconds for the managed tasks to finish. */
    public synchronized void waitFor(long millis) {
        long start = System.currentTimeMillis();
        while (pending > 0) {
            // With millis 0 the wait has no limit, since wait(0) waits until notified; with millis
            // 500 and 200 ms gone, it waits at most 300 more.
            long remaining = millis == 0 ? 0 : millis - (System.currentTimeMillis() - start);
            if (millis > 0 && remaining <= 0) {
                return;
            }
            try {
                wait(remaining);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
