package no.torteno.promus.depthrange;

import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Validator;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Changing the row count rebuilds the grid and discards gridded values. Zero rows pass the
 * constraint.
 */
class YResolutionParam extends IntParameter {

    private final GridderBase owner;

    YResolutionParam(GridderBase owner, ParameterName id, int arg2, Unit arg3, String arg4, Validator<Integer> arg5) {
        super(id, arg2, arg3, arg4, arg5);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildGrid();
    }
}
