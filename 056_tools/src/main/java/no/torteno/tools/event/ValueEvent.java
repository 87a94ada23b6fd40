/*
 * Lets progress listeners join an event source by adapting them to consumers.
 */
package no.torteno.tools.event;

import no.torteno.tools.progress.ProgressListener;

/**
 * An event that hands each fired value to its listeners, value listeners among them.
 */
public class ValueEvent<T> extends EventSource<T> {

    public void addListener(ProgressListener<? super T> listener) {
        // The cast picks the inherited Consumer overload, so the call doesn't resolve to this
        // method again.
        addListener((java.util.function.Consumer<T>) listener::listen);
    }
}
