/*
 * A float value for the per-ping centre depth whose key is always Center.dep, whatever name it is
 * given.
 */
package no.torteno.aspect.center;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

/** The centre depth column value. */
class CenterDepthValue extends FloatValue {
    CenterDepthValue(CenterPerPingAspect aspect, ParameterName name, String unit, String format) {
        super(name, unit, format);
    }

    @Override
    public String getKey() {
        return "Center.dep";
    }
}
