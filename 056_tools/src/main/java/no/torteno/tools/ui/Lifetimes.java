/*
 * Subscribes an action to an owner's Observable so it runs on each value fired, ignoring the
 * value; any other kind of owner is refused with IllegalArgumentException.
 */
package no.torteno.tools.ui;

import no.torteno.tools.progress.Observable;

/**
 * Ties an action to the events of an owner object.
 */
final class Lifetimes {

    private Lifetimes() {
    }

    /**
     * Runs the action on each value the lifetime fires; the lifetime must be an Observable.
     */
    static void bind(Object lifetime, Runnable action) {
        if (lifetime instanceof Observable<?> observable) {
            observable.add(value -> action.run());
        } else {
            throw new IllegalArgumentException("Not an observable lifetime: " + lifetime);
        }
    }
}
