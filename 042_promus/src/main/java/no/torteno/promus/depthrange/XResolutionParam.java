/*
 * Cell-count parameter that takes its validator from the caller; any change rebuilds the owner's
 * grid, which recomputes the cell size and discards all gridded values.
 */
package no.torteno.promus.depthrange;

import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Validator;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class XResolutionParam extends IntParameter {

    private final GridderBase owner;

    XResolutionParam(GridderBase owner, ParameterName key, int value, Unit unit, String label, Validator<Integer> validator) {
        super(key, value, unit, label, validator);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildGrid();
    }
}
