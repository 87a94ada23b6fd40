// Stand-in for the processing engine's data info: the survey info of an opened data set.
package no.torteno.korona.data.model;

import no.torteno.korona.data.model.survey.header.SurveyInfo;

public class DataInfo {
    private final SurveyInfo surveyInfo;

    public DataInfo(SurveyInfo surveyInfo) {
        this.surveyInfo = surveyInfo;
    }

    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }
}
