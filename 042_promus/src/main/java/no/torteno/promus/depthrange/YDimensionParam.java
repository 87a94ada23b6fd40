package no.torteno.promus.depthrange;

import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ParameterUnit;

/**
 * Any change rebuilds the grid; new cell sizes follow, and gridded values are discarded.
 */
class YDimensionParam extends FloatParameter {

    private final GridderBase owner;

    YDimensionParam(GridderBase owner, ParameterKey id, float arg2, ParameterUnit arg3, String arg4) {
        super(id, arg2, arg3, arg4);
        this.owner = owner;
    }

    @Override
    protected void onValueChanged() {
        owner.rebuildGrid();
    }

}
