/*
 * Float column keyed "AlongBeamSize", in metres with two decimals and a display width of eight
 * characters.
 */
package no.torteno.school.processing.aspect.size.omni;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

class AlongBeamSizeColumn extends FloatValue {

    private static final ParameterName alongBeamSizeKey = new ParameterName("AlongBeamSize");

    AlongBeamSizeColumn() {
        super(alongBeamSizeKey, "m", "%.2f");
    }

    public int getWidth() {
        return 8;
    }

}
