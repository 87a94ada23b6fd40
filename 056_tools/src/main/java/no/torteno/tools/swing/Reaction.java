/*
 * Wraps a Runnable that observe subscribes to each given value and then runs once.
 */
package no.torteno.tools.swing;

import no.torteno.tools.observable.ObservableValue;

/**
 * Runs an action now and again each time one of the values it observes changes.
 */
public final class Reaction {

    private final Runnable action;

    private Reaction(Runnable action) {
        this.action = action;
    }

    public static Reaction of(Runnable action) {
        return new Reaction(action);
    }

    /** Runs the action at once, so what it sets up follows the values from the start. */
    public Reaction observe(ObservableValue<?>... values) {
        for (ObservableValue<?> value : values) {
            // Listeners are added before the first run, so a change during that run still triggers
            // it again.
            value.addListener(action::run);
        }
        action.run();
        return this;
    }
}
