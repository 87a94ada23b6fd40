/*
 * Holds a volatile flag that cancel sets from any thread and a task polls through isCancelled or
 * checkpoint; runWith runs a task under the token, and checkpoint unwinds it with a
 * CancellationException that runWith catches.
 */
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

    /** Ends the running task (see runWith) once the token is cancelled. */
    public void checkpoint() {
        if (cancelled) {
            throw new java.util.concurrent.CancellationException();
        }
    }

    /** Runs the task with this token; a task ended by checkpoint returns quietly. */
    public void runWith(java.util.function.Consumer<CancelToken> task) {
        try {
            // Checked before the task starts, so a token cancelled beforehand never runs it.
            checkpoint();
            task.accept(this);
        } catch (java.util.concurrent.CancellationException ended) {
            // cancelled: nothing more to do
        }
    }
}
