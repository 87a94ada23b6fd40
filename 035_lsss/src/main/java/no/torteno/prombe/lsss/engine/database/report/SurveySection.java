/*
 * Exports the survey reports: enabled items are begun, processed once and finished against an
 * accumulator that holds only the acoustic categories found in the user's time window. Items are
 * closed afterwards whatever happens.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.common.TaskContext;
import no.torteno.tools.swing.ProgressReporter;

import org.hibernate.StatelessSession;

/** Section for survey reports. */
class SurveySection extends ReportSection {
    private final List<ReportItem> reports;

    SurveySection(PrombeReports report) {
        super(report);
        this.reports = List.of(new ScatterReport(report));
    }

    @Override
    public Stream<ReportItem> getItems() {
        return reports.stream();
    }

    @Override
    void exportData(Survey survey, Path directory,
                    StatelessSession session, ProgressReporter progress,
                    TaskContext panel) {
        // Only the enabled items take part; the field keeps them all.
        List<ReportItem> reports = filterEnabled(this.reports);
        try {
            // Only the categories are loaded into this accumulator; the items see no scatter or
            // observation.
            ScatterAccumulator survReport = new ScatterAccumulator(survey);
            getReport().loadAcousticCategories(session, survReport);
            int minRangeIndex = 0;
            int maxRangeIndex = 0;
            for (ReportItem report: reports) {
                // Both bounds passed to begin are 0 here; items receive no range span from this
                // section.
                report.begin(directory, survReport, minRangeIndex, maxRangeIndex);
            }
            for (ReportItem report: reports) {
                report.process(survReport);
            }
            for (ReportItem report: reports) {
                report.finish(survReport);
            }
        } catch(IOException ex) {
            // Errors from the items are logged rather than passed to the caller.
            no.torteno.tools.logging.Logs.LOG.log(Level.WARNING, "Error", ex);
        } finally {
            // Closes each enabled item on every path, including after an exception.
            reports.forEach(ReportItem::close);
        }
    }
}
