package no.torteno.tools.ui;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.Collection;
import java.util.List;

import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.progress.Observable;

/**
 * Listen for changes to a component's visibility, and start listening to subscriptions when showing,
 * or unsubscribe if it's not showing.
 */
public class VisibilityTrigger implements HierarchyListener {
    private final Component component;
    private final Collection<Observable<?>> observables;
    private final DebouncedTask callback;

    private VisibilityTrigger(Component component, Collection<Observable<?>> observables, DebouncedTask callback) {
        this.component = component;
        this.observables = observables;
        this.callback = callback;
        // The instance stays reachable through the component's listener list; the factories keep
        // no reference.
        component.addHierarchyListener(this);
        // If the component is already showing, subscriptions start immediately.
        updateListening();
    }

    /** Listen to the observable while the component is showing, invoking the callback when it changes. */
    public static void listenWhileShowing(Component component, Observable<?> observable, DebouncedTask callback) {
        // List.of rejects null, so observable must not be null.
        Collection<Observable<?>> wrapped = List.of(observable);
        new VisibilityTrigger(component, wrapped, callback);
    }

    /** Listen to all observables while the component is showing, invoking the callback when it changes. */
    public static void listenWhileShowingAll(Component component, Collection<Observable<?>> observables, DebouncedTask callback) {
        new VisibilityTrigger(component, observables, callback);
    }

    /** Listen to all observables while the component is showing, invoking the callback when it changes. */
    public static void listenWhileShowingAny(Component component, DebouncedTask callback, Observable<?>... observables) {
        Collection<Observable<?>> wrapped = List.of(observables);
        new VisibilityTrigger(component, wrapped, callback);
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // Other hierarchy changes, such as reparenting without a visibility change, are ignored.
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            updateListening();
        }
    }

    private void updateListening() {
        if (component.isShowing()) {
            observables.forEach(observable -> observable.subscribe(callback));
            // Fired once on becoming shown, because changes made while hidden were not delivered.
            callback.listen();
        } else {
            observables.forEach(observable -> observable.unsubscribe(callback));
        }
    }
}
