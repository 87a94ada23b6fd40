/*
 * Static factory for Trigger, whose constructor is only reachable from this package.
 */
package no.torteno.tools.signal;

import java.util.concurrent.Executor;

/**
 * Makes triggers.
 */
public final class Triggers {

    private Triggers() {
    }

    /** A trigger that runs the task on the executor. */
    public static Trigger create(Executor executor, Runnable task) {
        return new Trigger(executor, task);
    }
}
