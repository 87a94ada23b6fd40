/*
 * Connects each parameter of a set to a notifier.
 */
package no.torteno.tools.param;

import no.torteno.tools.progress.ChangeNotifier;

/**
 * Ties parameters to a change notifier.
 */
public final class ParameterBinding {

    private ParameterBinding() {
    }

    /** Every change of a parameter the set has now fires the notifier. */
    public static void attach(ParameterSet set, ChangeNotifier notifier) {
        // The added listener ignores the new value and only calls fireChange.
        set.childrenByName().forEach(p -> p.getListeners().add(value -> notifier.fireChange()));
    }
}
