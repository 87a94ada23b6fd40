/*
 * Boolean option that is enabled only while the owning filter's UseNoiseFile is true; it allows
 * survey_noise_low.xml as the last fallback when no other noise file was chosen.
 */
package no.torteno.promus.filter;

import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

class SurveyLowNoiseOption extends BooleanParameter {

    final NoiseLevelFilter filter;

    SurveyLowNoiseOption(NoiseLevelFilter filter,
            ParameterName descriptor,
            boolean val, String
            desc) {
        super(descriptor, val, desc);
        this.filter = filter;
    }

    @Override
    public boolean isEnabled() {
        return filter.useNoiseFile.isTrue();
    }
}
