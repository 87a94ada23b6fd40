/*
 * Subscribes one Runnable to a list of change sources of different kinds. It adapts the Runnable
 * to each source's listener type, so every kind of source just runs it.
 */
package no.torteno.tools.event;

import java.util.List;

import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.param.ValidatedParameter;
import no.torteno.tools.progress.ChangeNotifier;
import no.torteno.tools.progress.Observable;

/**
 * Hands a layer's listener to the sources it depends on, whatever kind of change source each is.
 */
public class DependencyEmitter {

    /**
     * @param sources change signals, event sources, observables, change notifiers and parameters
     * @throws IllegalArgumentException for a source of another kind
     */
    public void register(Runnable listener, List<?> sources) {
        for (Object source : sources) {
            // The first matching case wins, so a ValueEvent is handled as an EventSource; a null
            // source throws NullPointerException, as any switch without a null case does.
            switch (source) {
                case ChangeSignal signal -> signal.addListener(listener);
                // The fired value is ignored; the listener only learns that something changed.
                case EventSource<?> events -> events.addListener(_ -> listener.run());
                case Observable<?> observable -> observable.addListener(listener);
                case ValidatedParameter<?> parameter -> parameter.addListener(_ -> listener.run());
                case ObservableValue<?> value -> value.addListener(listener::run);
                case ChangeNotifier notifier -> notifier.addListener(listener::run);
                // A bad source throws only after the sources before it in the list are already
                // subscribed.
                default -> throw new IllegalArgumentException("Not a change source: " + source);
            }
        }
    }
}
