/*
 * Selects whether a cut is tested on the beam centre direction or on its four edge directions;
 * toString returns the display label.
 */
package no.torteno.promus.detection;

import no.torteno.tools.parameter.ChoiceOption;

public enum CutPosition implements ChoiceOption {
    SAMPLE_CENTER("Sample center"),
    SAMPLE_EXTENT("Sample extent"),
    ;

    private final String label;

    CutPosition(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
