/*
 * Grid extent parameter in metres; any change rebuilds the owner's grid, which recomputes the cell
 * size and discards all gridded values.
 */
package no.torteno.promus.depthrange;

import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class XDimensionParam extends FloatValueParameter {

    private final GridderBase owner;

    XDimensionParam(GridderBase owner, ParameterName key, float value, Unit unit, String label) {
        super(key, value, unit, label);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildGrid();
    }
}
