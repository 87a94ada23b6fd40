package no.torteno.tools.concurrent;

/**
 * Lets one thread ask a running task to stop; the task checks it between steps.
 */
public class CancelToken {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
