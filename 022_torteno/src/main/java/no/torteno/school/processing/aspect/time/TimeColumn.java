/*
 * Text column eleven characters wide, matching the HH:mm:ss.SS strings that TimeRangeHelper writes
 * into it.
 */
package no.torteno.school.processing.aspect.time;

import no.torteno.korona.util.value.TextValue;
import no.torteno.tools.param.ParameterName;

final class TimeColumn extends TextValue {

    TimeColumn(ParameterName name) {
        super(name);
    }

    public int getWidth() {
        return 11;
    }

}
