/*
 * Text field for a date, sized to the ten characters of the yyyy-MM-dd pattern.
 */
package no.torteno.school.analysis.calc.time;

import no.torteno.korona.model.field.TextField;
import no.torteno.tools.text.Label;

class DateField extends TextField {

    DateField(Label label) {
        super(label);
    }

    public int getWidth() {
        return "yyyy-MM-dd".length();
    }

}
