/*
 * Prepares and runs the store of Prombe scatter for a view range. The constructor builds one
 * ScatterBuilder from the current averaging unit and interval. The getters report that builder's
 * intervals, issues, ping totals and schools, and importInto stores the scatter to the table's
 * survey with the loader's quality. Because getProcessedCount may be read while importInto runs, a
 * progress view can compare it with getPingCount.
 */
package no.torteno.prombe.lsss.engine.database.workfile;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.DataTable;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.data.PrombeGridSettings;
import no.torteno.prombe.lsss.engine.database.ScatterLoader;
import no.torteno.prombe.lsss.engine.database.scatter.IntervalStatus;
import no.torteno.prombe.lsss.engine.database.scatter.ScatterBuilder;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Data transfer object for Prombe Engine data processing: the complete, unstored intervals of a
 * ping range and the store of their scatter.
 */
public class WorkFileImporter {

    private final LsssContext application;
    private final ScatterBuilder scatterData;

    public WorkFileImporter(LsssContext application, PingRange viewRange) {
        this.application = application;
        // buildData reads the application field, so that field must be assigned first.
        this.scatterData = buildData(viewRange);
    }

    /**
     * The pings within the range that should have Prombe scatters stored where found.
     * @return Ping intervals to process.
     */
    public List<PingRange> getSegments() {
        return scatterData.getIntervals();
    }

    /**
     * The set of potential issues regarding complete ping intervals within the view range.
     * @return Potential issues shown to the user.
     */
    public Set<IntervalStatus> getStatuses() {
        return scatterData.getIssues();
    }

    /**
     * Total pings over all intervals, used as the progress total.
     */
    public int getPingCount() {
        // Sums the interval lengths anew on each call, so intervals of 10 and 25 pings give 35.
        int count = 0;
        for (PingRange interval : scatterData.getIntervals()) {
            count += interval.length();
        }
        return count;
    }

    /**
     * Read by the progress timer while importInto is still running.
     */
    public int getProcessedCount() {
        return scatterData.getPingsProcessed();
    }

    public Set<School> getOutsideSchools() {
        return scatterData.getUpdatedScatters();
    }

    private ScatterBuilder buildData(PingRange range) {
        // Settings are read once here, so the builder keeps the averaging unit and interval from
        // construction time.
        PingMapping pingType = application.getAveraging().unit.getValue();
        PrombeApp prombe = application.getPlugin(PrombeApp.class);
        PrombeGridSettings settings = prombe.getEngine().getSettingsStore();
        return new ScatterBuilder(prombe.getEngine(), range, pingType, settings.averagingInterval.getFloat());
    }

    /**
     * Stores the scatter of the intervals to the target table's survey, with the quality new
     * scatter rows are written with.
     */
    public void importInto(DataTable table, ProgressMonitor monitor) {
        Survey survey = table.survey();
        // Without a survey nothing is processed, and the builder's results stay as they were.
        if (survey == null) {
            return;
        }
        // The builder made at construction does the storing, so only the intervals that
        // getSegments reports are stored.
        scatterData.storeScatters(survey, ScatterLoader.QUALITY, monitor);
    }

}
