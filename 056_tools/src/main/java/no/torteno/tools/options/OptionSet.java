/*
 * Keeps one boolean flag and fires it through its EventSource whenever setEnabled changes it; the
 * state given to the constructor fires nothing.
 */
package no.torteno.tools.options;

import no.torteno.tools.event.EventSource;

/**
 * A set of display options that is switched on or off as a whole; its enabled property fires the new state.
 */
public class OptionSet {
    private final EventSource<Boolean> enabledProperty = new EventSource<>();
    private boolean enabled;

    public OptionSet(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Setting the current state again fires nothing, so listeners only see real switches.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            enabledProperty.fire(enabled);
        }
    }

    public EventSource<Boolean> enabledProperty() {
        return enabledProperty;
    }
}
