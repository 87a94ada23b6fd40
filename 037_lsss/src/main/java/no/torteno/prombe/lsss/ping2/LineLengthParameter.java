/*
 * Integer setting; each change makes the survey layer reload the current ping through updateData,
 * which also repaints its cached panels.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.ParameterKey;
import no.torteno.tools.parameters.ValueConstraint;
import no.torteno.tools.parameters.ValueUnit;

class LineLengthParameter extends IntParameter {

    final SurveyLayer survey;

    LineLengthParameter(SurveyLayer survey, ParameterKey info, int defaultValue, ValueUnit unit, String description, ValueConstraint valueSet) {
        super(info, defaultValue, unit, description, valueSet);
        this.survey = survey;
    }

    @Override
    protected void onChanged() {
        survey.updateData();
    }
}
