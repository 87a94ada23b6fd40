/*
 * Gives a listener that discards progress values, by returning Listener.noop() typed as a
 * ProgressListener.
 */
package no.torteno.tools.event;

import no.torteno.tools.observable.Listener;
import no.torteno.tools.progress.ProgressListener;

/**
 * Listeners for values nobody needs.
 */
public final class Listeners {

    private Listeners() {
    }

    /** A listener that ignores each value. */
    public static <T> ProgressListener<T> none() {
        return Listener.noop();
    }
}
