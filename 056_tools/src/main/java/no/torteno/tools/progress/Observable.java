/*
 * Keeps value listeners in a copy-on-write list and calls them in order on fire; add, addListener
 * and subscribe all add, remove and unsubscribe remove, and publish and listen fire, so one
 * Observable can be chained as a listener of another. Listeners that need no value are wrapped in
 * RunListener, which drops it.
 */
package no.torteno.tools.progress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.torteno.tools.observable.Listener;

/**
 * The listeners of one value. Each fired value goes to every listener, in the order they were added;
 * listeners may be added or removed while a value is being delivered.
 */
public class Observable<T> implements ProgressListener<T> {

    /**
     * Copy-on-write: fire iterates a snapshot, so a listener added or removed during delivery
     * takes effect from the next fire.
     */
    private final List<ProgressListener<? super T>> listeners = new CopyOnWriteArrayList<>();

    public void add(ProgressListener<? super T> listener) {
        listeners.add(listener);
    }

    public void remove(ProgressListener<? super T> listener) {
        listeners.remove(listener);
    }

    public void addListener(ProgressListener<? super T> listener) {
        add(listener);
    }

    /** Adds a listener that is told of each change but needs no value. */
    public void add(Listener listener) {
        add(new RunListener<>(listener::changed));
    }

    /** Adds a listener that is told of each value but needs none. */
    public void addListener(Runnable listener) {
        add(new RunListener<>(listener));
    }

    /**
     * Works because the new wrapper equals the one added for the same Runnable, both being records
     * over that task.
     */
    public void removeListener(Runnable listener) {
        remove(new RunListener<>(listener));
    }

    public void subscribe(ProgressListener<? super T> listener) {
        add(listener);
    }

    public void unsubscribe(ProgressListener<? super T> listener) {
        remove(listener);
    }

    public void fire(T value) {
        // A listener that throws stops delivery to those after it, as the exception is not caught
        // here.
        for (ProgressListener<? super T> listener : listeners) {
            listener.listen(value);
        }
    }

    public void publish(T value) {
        fire(value);
    }

    /**
     * Hands the value on to the listeners, so that an observable can listen to another one.
     */
    @Override
    public void listen(T value) {
        fire(value);
    }

    /** A listener that runs a task on each value; equal for the same task, so that it can be removed. */
    private record RunListener<T>(Runnable task) implements ProgressListener<T> {
        @Override
        public void listen(T value) {
            task.run();
        }
    }
}
