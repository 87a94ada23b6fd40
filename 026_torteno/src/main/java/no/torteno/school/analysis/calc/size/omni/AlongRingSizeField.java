/*
 * Number field for an along-ring size in meters, printed with two decimals in a column eight
 * characters wide.
 */
package no.torteno.school.analysis.calc.size.omni;

import no.torteno.korona.model.field.NumberField;
import no.torteno.tools.text.Label;

/**
 * Along-ring size in meters.
 */
class AlongRingSizeField extends NumberField {

    private static final Label label = new Label("AlongRingSize");

    AlongRingSizeField() {
        super(label, "m", "%.2f");
    }

    public int getWidth() {
        return 8;
    }

}
