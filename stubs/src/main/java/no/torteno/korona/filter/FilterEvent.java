// Stand-in for the processing engine's filter event: a selection rule the user applied and how it changes the selection.
package no.torteno.korona.filter;

import no.torteno.korona.data.util.selection.SelectionRule;
import no.torteno.tools.selection.SelectionMode;

public class FilterEvent {
    private final SelectionRule rule;
    private final SelectionMode mode;

    public FilterEvent(SelectionRule rule, SelectionMode mode) {
        this.rule = rule;
        this.mode = mode;
    }

    public SelectionRule getRule() {
        return rule;
    }

    public SelectionMode getMode() {
        return mode;
    }
}
