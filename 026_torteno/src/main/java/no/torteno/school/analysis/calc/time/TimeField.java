/*
 * Text field for a time of day, sized to the eleven characters of the HH:mm:ss.SS pattern.
 */
package no.torteno.school.analysis.calc.time;

import no.torteno.korona.model.field.TextField;
import no.torteno.tools.text.Label;

class TimeField extends TextField {

    TimeField(Label label) {
        super(label);
    }

    public int getWidth() {
        return "HH:mm:ss.SS".length();
    }

}
