package no.torteno.promus.filter;

import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Descriptor;

/**
 * Shown as enabled only while UseNoiseFile is on; readNoiseFile reads this option only in that
 * case.
 */
class SurveyNoiseOption extends BooleanParameter {

    final NoiseLevelFilter filter;

    SurveyNoiseOption(NoiseLevelFilter filter,
            Descriptor descriptor,
            boolean val, String
            desc) {
        super(descriptor, val, desc);
        this.filter = filter;
    }

    @Override
    public boolean isEnabled() {
        return filter.useNoiseFile.booleanValue();
    }
}
