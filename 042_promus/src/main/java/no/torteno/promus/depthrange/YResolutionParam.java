package no.torteno.promus.depthrange;

import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterConstraint;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ParameterUnit;

/**
 * Changing the row count rebuilds the grid and discards gridded values. Zero rows pass the
 * constraint.
 */
class YResolutionParam extends IntParameter {

    private final GridderBase owner;

    YResolutionParam(GridderBase owner, ParameterKey id, int arg2, ParameterUnit arg3, String arg4, ParameterConstraint arg5) {
        super(id, arg2, arg3, arg4, arg5);
        this.owner = owner;
    }

    @Override
    protected void onValueChanged() {
        owner.rebuildGrid();
    }
}
