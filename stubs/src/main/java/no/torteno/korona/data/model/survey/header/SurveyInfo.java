// Stand-in for the processing engine's survey info: the names a data file gives its survey and its frequencies.
package no.torteno.korona.data.model.survey.header;

import java.util.ArrayList;
import java.util.List;

public class SurveyInfo {
    private final long sampleCount;
    private String surveyName = "";
    private String transectName = "";
    private String sounderName = "";
    private String version = "";
    private final List<Frequency> frequencies = new ArrayList<>();

    public SurveyInfo(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public void setTransectName(String transectName) {
        this.transectName = transectName;
    }

    public void setSounderName(String sounderName) {
        this.sounderName = sounderName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Frequency> getFrequencies() {
        return frequencies;
    }
}
