/*
 * Text column built from a parameter name alone, ten characters wide, which fits a yyyy-MM-dd
 * date.
 */
package no.torteno.school.processing.aspect.time;

import no.torteno.korona.util.value.TextValue;
import no.torteno.tools.param.ParameterName;

final class DateColumn extends TextValue {

    DateColumn(ParameterName name) {
        super(name);
    }

    public int getWidth() {
        return 10;
    }

}
