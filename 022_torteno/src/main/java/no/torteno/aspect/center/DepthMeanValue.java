package no.torteno.aspect.center;

import no.torteno.korona.util.value.FloatValue;
import no.torteno.tools.param.ParameterName;

/**
 * The mean of the per-ping centre depth column values.
 */
class DepthMeanValue extends FloatValue {
    DepthMeanValue(DepthAllPingsAspect aspect, ParameterName name, String unit, String format) {
        super(name, unit, format);
    }

    /**
     * The fixed key Depth.mean does not depend on the label passed in.
     */
    @Override
    public String getKey() {
        return "Depth.mean";
    }
}
