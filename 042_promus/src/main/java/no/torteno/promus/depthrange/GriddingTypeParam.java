/*
 * Gridding-mode choice that writes its value into the existing grid instead of rebuilding it, so
 * cells keep their values and only later merges follow the new mode.
 */
package no.torteno.promus.depthrange;

import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.ParameterName;

class GriddingTypeParam extends ChoiceParameter<GriddingType> {

    private final GridderBase owner;

    GriddingTypeParam(GridderBase owner, ParameterName key, GriddingType value, String label, GriddingType[] options) {
        super(key, value, label, options);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        // The grid may not exist yet while parameters are being set up.
        if (owner.grid != null) {
            owner.grid.setMode(getValue());
        }
    }
}
