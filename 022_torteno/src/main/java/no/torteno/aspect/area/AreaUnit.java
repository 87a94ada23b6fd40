/*
 * A float value named Area, in m^2, formatted with one decimal; its width is fixed at 8 whatever
 * the value.
 */
package no.torteno.aspect.area;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

/** An area value, in square metres. */
class AreaUnit extends FloatValue {
    private static final ParameterName AREA_NAME = new ParameterName("Area");

    AreaUnit() {
        super(AREA_NAME, "m^2", "%.1f");
    }

    @Override
    public int getWidth() {
        return 8;
    }
}
