/*
 * Merges run requests into runs of one task on an executor: a pending flag lets only one run wait
 * in the queue at a time. watch subscribes listen to each given source.
 */
package no.torteno.tools.signal;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.EventSource;

/**
 * Runs a task on an executor when asked. Requests that come while a run is waiting are joined into that run.
 */
public final class Trigger {

    private final Executor executor;
    private final Runnable task;
    private final AtomicBoolean pending = new AtomicBoolean();

    Trigger(Executor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    /** Asks for a run. */
    public void listen() {
        if (pending.compareAndSet(false, true)) {
            executor.execute(() -> {
                // Cleared before the task runs, so a request during the run queues one more.
                pending.set(false);
                task.run();
            });
        }
    }

    /** Asks for a run each time one of the sources fires: change signals and event sources. */
    public void watch(Object... sources) {
        for (Object source : sources) {
            // Any other kind of source throws IllegalArgumentException, after the earlier sources
            // have already been subscribed.
            switch (source) {
                case ChangeSignal signal -> signal.addListener(this::listen);
                case EventSource<?> events -> events.addListener(_ -> listen());
                default -> throw new IllegalArgumentException("Not an event source: " + source);
            }
        }
    }
}
