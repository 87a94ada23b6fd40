// Stand-in for the processing engine's data row: one ping info of a data set with the set's survey info.
package no.torteno.korona.data.model;

import no.torteno.korona.data.model.survey.header.SurveyInfo;
import no.torteno.korona.data.ping.DataMetadata;

public record DataRow(SurveyInfo surveyInfo, DataMetadata ping) {
}
