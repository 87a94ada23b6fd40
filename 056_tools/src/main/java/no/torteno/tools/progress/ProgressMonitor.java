/*
 * Pairs a progress listener with a cancel token for one task; counter() gives the task a per-step
 * Listener that reports the fraction done, and the task polls isCancelled.
 */
package no.torteno.tools.progress;

import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.observable.Listener;

/**
 * Follows a task: a counter is told of each step done and moves the progress from 0 to 1; the task asks it whether
 * it was cancelled.
 */
public class ProgressMonitor {

    private final ProgressListener listener;
    private final CancelToken cancel;

    /** Reports to no one and is never cancelled. */
    public ProgressMonitor() {
        this(ProgressListener.noop(), new CancelToken());
    }

    public ProgressMonitor(ProgressListener listener, CancelToken cancel) {
        this.listener = listener;
        this.cancel = cancel;
    }

    /**
     * A listener to tell once per step of the given number; the last step brings the progress to 1.
     */
    public Listener counter(int steps) {
        AtomicInteger done = new AtomicInteger();
        // Example with 4 steps: the calls report 0.25, 0.5, 0.75 and 1, and any further call stays
        // at 1; zero or negative steps report 1 at once. The count is atomic, so steps may be told
        // from several threads.
        return () -> listener.setProgress(steps <= 0 ? 1 : Math.min(1, (double) done.incrementAndGet() / steps));
    }

    public boolean isCancelled() {
        return cancel.isCancelled();
    }

    /** The token the task's cancelling is asked through. */
    public CancelToken getCancel() {
        return cancel;
    }
}
