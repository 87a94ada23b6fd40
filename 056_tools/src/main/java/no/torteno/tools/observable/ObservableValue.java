/*
 * Holds one value and a list of argument-free listeners. setValue calls them in order after
 * storing a new value, so a listener reads the new value through getValue.
 */
package no.torteno.tools.observable;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A value whose listeners are told each time it is set to a different value, on the thread that sets it.
 */
public class ObservableValue<T> {

    /**
     * Copy-on-write: each notification walks a snapshot, so a listener added during a change is
     * not told of that change.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /** Setting the value it already holds (by equals) tells no one. */
    public void setValue(T value) {
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            listeners.forEach(Listener::changed);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * The listeners told of each change; adding to the list adds a listener.
     */
    public List<Listener> getListeners() {
        return listeners;
    }
}
