/*
 * A value-less parameter with no unit; the three-argument constructor also registers the given
 * debounced task on its change listeners.
 */
package no.torteno.tools.param;

import no.torteno.tools.progress.DebouncedTask;

public class ActionParameter extends NoValueParameter {

    public ActionParameter(ParameterName key, String label) {
        super(key, Unit.NONE, label);
    }

    public ActionParameter(ParameterName k, String label, DebouncedTask listener) {
        this(k, label);
        getListeners().addListener(listener);
    }
}
