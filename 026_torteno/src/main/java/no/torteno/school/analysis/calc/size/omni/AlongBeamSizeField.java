/*
 * Number field for an along-beam size in meters, printed with two decimals in a column eight
 * characters wide.
 */
package no.torteno.school.analysis.calc.size.omni;

import no.torteno.korona.model.field.NumberField;
import no.torteno.tools.text.Label;

/**
 * Along-beam size in meters.
 */
class AlongBeamSizeField extends NumberField {

    private static final Label label = new Label("AlongBeamSize");

    AlongBeamSizeField() {
        super(label, "m", "%.2f");
    }

    public int getWidth() {
        return 8;
    }

}
