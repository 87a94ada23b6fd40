package no.torteno.promus.depthrange;

import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterKey;
import no.torteno.tools.parameter.ParameterUnit;

/**
 * Editable only while single-fan gridding is on; otherwise gridSamples ignores the fan number.
 */
class FanNumberParam extends IntParameter {

    private final BeamGridder owner;

    FanNumberParam(BeamGridder owner, ParameterKey key, int argValue, ParameterUnit argType, String argDescription) {
        super(key, argValue, argType, argDescription);
        this.owner = owner;
    }

    @Override
    public boolean isEnabled() {
        return owner.useSingleFan.getValue();
    }

}
