// Stand-in for the processing engine's data summary: what a data file holds (its survey info and first and last
// ping) without reading it all.
package no.torteno.korona.data.file;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.model.SummaryBuilder;
import no.torteno.korona.data.model.survey.header.SurveyInfo;

public class DataSummary {
    private final SurveyInfo surveyInfo;
    private final SummaryBuilder.Span span;
    private final List<Path> paths;

    public DataSummary(SurveyInfo surveyInfo, SummaryBuilder.Span span, List<Path> paths) {
        this.surveyInfo = surveyInfo;
        this.span = span;
        this.paths = paths;
    }

    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }

    /** The first ping and the end record. */
    public SummaryBuilder.Span getSummary() {
        return span;
    }
}
