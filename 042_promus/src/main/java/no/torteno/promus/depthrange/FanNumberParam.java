package no.torteno.promus.depthrange;

import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

/**
 * Editable only while single-fan gridding is on; otherwise gridSamples ignores the fan number.
 */
class FanNumberParam extends IntParameter {

    private final BeamGridder owner;

    FanNumberParam(BeamGridder owner, ParameterName key, int argValue, Unit argType, String argDescription) {
        super(key, argValue, argType, argDescription);
        this.owner = owner;
    }

    @Override
    public boolean isEnabled() {
        return owner.useSingleFan.getValue();
    }

}
