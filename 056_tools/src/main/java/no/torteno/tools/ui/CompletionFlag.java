package no.torteno.tools.ui;

/** Passing slot that indicates when a modal process was completed. */
public class CompletionFlag {
    /**
     * Set only by BusyDialog after a run that finished and was not cancelled.
     */
    boolean done;

    CompletionFlag() {
    }

    /** Return true if the process was completed normally (i.e. was not canceled or aborted), false otherwise. */
    public boolean isDone() {
        return done;
    }
}
