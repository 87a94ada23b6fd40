/*
 * Fan-number parameter whose enabled state follows the owner's single-fan switch, so it can be
 * edited only while single-fan gridding is on.
 */
package no.torteno.promus.depthrange;

import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

class FanNumberParam extends IntParameter {

    private final BeamGridder owner;

    FanNumberParam(BeamGridder owner, ParameterName key, int value, Unit unit, String label) {
        super(key, value, unit, label);
        this.owner = owner;
    }

    @Override
    public boolean isEnabled() {
        return owner.useSingleFan.getValue();
    }

}
