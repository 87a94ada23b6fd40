/*
 * Notifies Runnable listeners, with no value, each time fire is called; actions are added as
 * ordinary listeners.
 */
package no.torteno.tools.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners that something changed. Listeners run in the order they were added, on the
 * thread that fires.
 */
public class ChangeSignal {

    /**
     * Copy-on-write, so a listener may add or remove listeners during fire; fire goes over the
     * list as it stood when it began.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    public void addAction(Action action) {
        addListener(action);
    }

    public void fire() {
        // An exception from one listener stops the rest from running.
        listeners.forEach(Runnable::run);
    }
}
