/*
 * Integer setting for how many pings the survey model holds at once. On change it first sets the
 * model's capacity from the layer's max-ping parameter, and only then reloads the current ping.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.ParameterKey;
import no.torteno.tools.parameters.ValueConstraint;
import no.torteno.tools.parameters.ValueUnit;

class MaxPingParameter extends IntParameter {
    final SurveyLayer survey;

    MaxPingParameter(SurveyLayer survey,
                     ParameterKey info,
                     int defaultValue,
                     ValueUnit unit,
                     String description,
                     ValueConstraint valueSet) {
        super(info, defaultValue, unit, description, valueSet);
        this.survey = survey;
    }

    @Override
    protected void onChanged() {
        // Resize the ping model to the new maximum
        survey.lineModel.setCapacity(survey.maxPingParameter.getValue());
        survey.updateData();
    }
}
