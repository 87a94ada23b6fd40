package no.torteno.school.processing.aspect.info;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

class TiltColumn extends FloatValue {

    TiltColumn(
        ShipInfoItem i, ParameterName name, String unit, String format
    ) {
        super(name, unit, format);
    }

    /**
     * Fixed column key, independent of the ParameterName passed to the constructor.
     */
    @Override
    public String getKey() {
        return "Trans.tilt";
    }

}
