package no.torteno.promus.depthrange;

import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterConstraint;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ParameterUnit;

/**
 * Changing the column count rebuilds the grid and discards gridded values. Zero columns pass the
 * constraint.
 */
class XResolutionParam extends IntParameter {

    private final GridderBase owner;

    XResolutionParam(GridderBase owner, ParameterKey id, int arg2, ParameterUnit arg3, String arg4, ParameterConstraint arg5) {
        super(id, arg2, arg3, arg4, arg5);
        this.owner = owner;
    }

    @Override
    protected void onValueChanged() {
        owner.rebuildGrid();
    }
}
