/*
 * Ties a listener both to change sources and to a component's visibility. Source events run it
 * only while the component is showing, and each time the component becomes showing it runs once
 * more, so changes skipped while the component was hidden are caught up.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.observable.Listener;

/**
 * Runs a listener when any of its sources fires while the component is showing, and once each time it is shown.
 */
public final class VisibilityBinding {
    private VisibilityBinding() {
    }

    /**
     * @param sources change signals, event sources, observables or parameters, as {@link DependencyEmitter} takes them
     */
    public static void bind(Component component, Listener listener, Object... sources) {
        new DependencyEmitter().register(() -> {
            if (component.isShowing()) {
                listener.listen();
            }
        }, List.of(sources));
        component.addHierarchyListener(e -> {
            if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && component.isShowing()) {
                // Queued on the event thread, not called here, so it runs after the hierarchy
                // change has been handled.
                SwingUtilities.invokeLater(listener::listen);
            }
        });
    }
}
