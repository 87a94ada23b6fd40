package no.torteno.promus.depthrange;

import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;

/**
 * Only the combine mode changes, so cells keep their values. The grid may still be null while the
 * owner is being constructed.
 */
class GriddingTypeParam extends ChoiceParameter<GriddingType> {

    private final GridderBase owner;

    GriddingTypeParam(GridderBase owner, ParameterName arg1, GriddingType arg2, String arg3, GriddingType[] arg4) {
        super(arg1, arg2, arg3, arg4);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        if (owner.grid != null) {
            owner.grid.setMode((GriddingType) getValue());
        }
    }
}
