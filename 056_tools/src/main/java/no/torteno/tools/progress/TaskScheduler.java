/*
 * Static factory for DebouncedTask instances that merge triggers into runs of a job on an
 * executor.
 */
package no.torteno.tools.progress;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Makes tasks that run a job on an executor.
 */
public final class TaskScheduler {

    private TaskScheduler() {
    }

    /**
     * A task that queues the job on the executor when it is triggered. Triggers that come while the job
     * is queued and not yet started are merged into that one run; a trigger during the run queues one more.
     */
    public static DebouncedTask debounce(Executor executor, Runnable job) {
        AtomicBoolean queued = new AtomicBoolean();
        return () -> {
            if (queued.compareAndSet(false, true)) {
                executor.execute(() -> {
                    // The flag is cleared before the job starts, so a trigger during the run
                    // queues another run and a change made during the run is not missed.
                    queued.set(false);
                    job.run();
                });
            }
        };
    }
}
