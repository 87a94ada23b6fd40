/*
 * Holds two static pools built from newThreadFactory: a cached pool for background work, published
 * under two names, and a single-thread scheduler behind schedule and scheduleRepeating. Both are
 * created when the class is first used; being daemon threads they end with the program.
 */
package no.torteno.tools.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's shared threads. All are daemon threads, so they never keep a program from exiting.
 */
public final class ThreadPools {

    /** Runs background tasks; grows with the work and lets idle threads go. */
    public static final ExecutorService TaskPool = Executors.newCachedThreadPool(newThreadFactory("task"));

    /** The same pool as {@link #TaskPool}. */
    public static final ExecutorService executor = TaskPool;

    /**
     * One thread runs every scheduled task, so a long task delays all others that fall due after
     * it.
     */
    private static final ScheduledExecutorService scheduler
            = Executors.newSingleThreadScheduledExecutor(newThreadFactory("scheduler"));

    private ThreadPools() {
    }

    /** Makes daemon threads named name-1, name-2, ... */
    public static ThreadFactory newThreadFactory(String name) {
        // Each factory has its own counter, so names from two factories both start at 1, e.g.
        // task-1 and scheduler-1.
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    /** Runs the task once after the delay. */
    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
        return scheduler.schedule(task, delay, unit);
    }

    /** Runs the task after each period, counted from the end of the run before. */
    public static ScheduledFuture<?> scheduleRepeating(Runnable task, long period, TimeUnit unit) {
        // The first run also waits one period; if a run throws, later runs are suppressed, as
        // scheduleWithFixedDelay does.
        return scheduler.scheduleWithFixedDelay(task, period, period, unit);
    }
}
