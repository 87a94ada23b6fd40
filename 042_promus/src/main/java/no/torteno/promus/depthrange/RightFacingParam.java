/*
 * Facing switch whose change rebuilds the owner's grid, which clears all cells and reapplies the
 * renderer settings.
 */
package no.torteno.promus.depthrange;

import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

class RightFacingParam extends BooleanParameter {

    private final BeamGridder owner;

    RightFacingParam(BeamGridder owner, ParameterName key, boolean value, String label) {
        super(key, value, label);
        this.owner = owner;
    }

    @Override
    protected void prepareChange() {
        owner.rebuildGrid();
    }

}
