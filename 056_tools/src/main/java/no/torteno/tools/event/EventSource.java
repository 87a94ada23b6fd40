/*
 * Keeps value listeners and passes each fired value to them in turn; listeners that take no value
 * are wrapped to ignore it.
 */
package no.torteno.tools.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import no.torteno.tools.observable.Listener;

/**
 * Hands each fired value to its listeners, in the order they were added, on the thread that fires.
 */
public class EventSource<T> {

    /**
     * Copy-on-write, so listeners added or removed while firing take effect from the next fire.
     */
    private final List<Consumer<? super T>> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Consumer<? super T> listener) {
        listeners.add(listener);
    }

    /** A listener that only needs to know that a value came. */
    public void addListener(Listener listener) {
        listeners.add(_ -> listener.changed());
    }

    public void fire(T value) {
        listeners.forEach(listener -> listener.accept(value));
    }

    /** Tells the listeners that something happened, with no value. */
    public void fire() {
        // The listeners receive null here, so a Consumer listener must accept null.
        fire(null);
    }
}
