/*
 * Front for DependencyEmitter that takes sources either as varargs or one at a time.
 */
package no.torteno.tools.event;

import java.util.List;

/**
 * Where a component registers what it listens to: each listener together with the signals it runs on.
 */
public class ListenerRegistry {

    /**
     * Runs the listener each time any of the sources fires: change signals, event sources, observables and
     * parameters, as {@link DependencyEmitter} takes them.
     */
    public void register(Runnable listener, Object... sources) {
        // A new emitter per call holds no state; List.of throws NullPointerException if any source
        // is null, before any source is subscribed.
        new DependencyEmitter().register(listener, List.of(sources));
    }

    /** {@link #register}: the listener runs each time the source fires. */
    public void add(Object source, Runnable listener) {
        // Same as register, with the arguments in the other order.
        register(listener, source);
    }
}
