/*
 * A no-argument change callback; listen runs it on demand, and noop makes an empty value listener.
 */
package no.torteno.tools.observable;

/**
 * Told that something changed, without the new value.
 */
@FunctionalInterface
public interface Listener {

    void changed();

    /** Runs the listener now, as a change would (to apply the current state straight after binding). */
    default void listen() {
        changed();
    }

    /** A value listener that does nothing. */
    static <T> no.torteno.tools.progress.ProgressListener<T> noop() {
        // Ignores the value it is given.
        return _ -> {
        };
    }
}
