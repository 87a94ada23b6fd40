/*
 * Boolean mask setting. On change it uses the layer's runLater to schedule a rebuild of the
 * model's masks from all current mask flags, followed by a repaint of each cached panel. The ping
 * itself is not reloaded.
 */
package no.torteno.prombe.lsss.ping2;

import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.ParameterKey;

class MaskParameter extends BooleanParameter {

    final SurveyLayer survey;

    MaskParameter(SurveyLayer survey,
                  ParameterKey info,
                  boolean defaultValue,
                  String description) {
        super(info, defaultValue, description);
        this.survey = survey;
    }

    @Override
    protected void onChanged() {
        survey.runLater(() -> {
            // Update visibility to reflect new mode
            survey.lineModel.uploadMasks(survey.buildState());
            survey.panelCache.forEach(SurveyPanel::refreshCanvas);
        });
    }
}
