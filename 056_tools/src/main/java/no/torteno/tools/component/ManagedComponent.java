/*
 * A base for view parts that react to change sources only while enabled, with setEnabled driving
 * everything. The first enable calls registerListeners once, every switch from disabled to enabled
 * runs all listeners made so far, and every switch back calls reset. Listeners check the volatile
 * flag themselves, so changes arriving while disabled are dropped and made up at the next enable.
 */
package no.torteno.tools.component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import no.torteno.tools.event.ListenerRegistry;

/**
 * A part of a view that follows its change sources while it is enabled. It registers its listeners when it is
 * first enabled; they do nothing while it is disabled, and each enable runs them once, so the component catches
 * up with what changed meanwhile.
 */
public abstract class ManagedComponent {

    private final Executor executor;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean enabled;
    private boolean registered;

    protected ManagedComponent(Executor executor) {
        this.executor = executor;
    }

    /** Registers what the component listens to, with listeners made by {@link #listener} or {@link #asyncListener}. */
    protected void registerListeners(ListenerRegistry registry) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        boolean wasEnabled = this.enabled;
        this.enabled = enabled;
        if (enabled && !registered) {
            registered = true;
            // Registration comes before the catch-up run below, so listeners made here also run
            // once on the first enable.
            registerListeners(new ListenerRegistry());
        }
        if (enabled && !wasEnabled) {
            // The copy-on-write list is iterated over a snapshot, so a listener added during this
            // loop does not disturb it.
            listeners.forEach(Runnable::run);
        }
        if (!enabled && wasEnabled) {
            reset();
        }
    }

    /** Drops what the component holds for drawing when it is disabled; nothing by default. */
    protected void reset() {
    }

    /** A listener that runs the task at once while the component is enabled. */
    protected Runnable listener(Runnable task) {
        Runnable listener = () -> {
            if (enabled) {
                task.run();
            }
        };
        listeners.add(listener);
        return listener;
    }

    /** A listener that runs the task on the component's executor while the component is enabled. */
    protected Runnable asyncListener(Runnable task) {
        Runnable listener = () -> {
            if (enabled) {
                // Only the enabled test happens on the caller's thread; the task itself runs later
                // on the executor, possibly after the component was disabled again.
                executor.execute(task);
            }
        };
        listeners.add(listener);
        return listener;
    }
}
