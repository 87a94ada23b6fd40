/*
 * Wraps a ScatterProcessor that is built once, in the constructor, for a given ping range, using
 * the application's settings and the Prombe plugin's engine. Callers read the intervals to process
 * and their issue statuses, then call store to run the processor over the current survey. While
 * store runs in a progress dialog, ScatterManager polls countPings and getStoredCount from a Swing
 * timer for the total and the progress. Afterwards it reads getOutsideSchools for the schools the
 * processor reported.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingAxis;
import no.torteno.korona.data.ping.PingInterval;
import no.torteno.lsss.Application;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.survey.ProcessedSurvey;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.config.PrombeDataSetSettings;
import no.torteno.prombe.lsss.config.PrombeGridConfig;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.schools.SchoolRegistry;
import no.torteno.tools.tasks.TaskMonitor;

/**
 * Data transfer object for Prombe Engine data processing.
 */
public class PingScanner {

    private final Application application;
    private final ScatterProcessor scatterData;

    public PingScanner(Application application, PingInterval viewRange) {
        this.application = application;
        this.scatterData = buildData(viewRange);
    }

    /**
     * The pings within the interval that should have Prombe scatters stored where found.
     * @return Ping intervals to process.
     */
    public List<PingInterval> getPings() {
        return scatterData.getIntervals();
    }

    /**
     * The set of potential issues regarding complete ping intervals within the view range.
     * @return Potential issues shown to the user.
     */
    public Set<IntervalStatus> getStatuses() {
        return scatterData.getIssues();
    }

    int countPings() {
        int count = 0;
        // Totals the ping counts of every interval; ScatterManager uses this total as the
        // denominator of its progress percentage.
        for (PingInterval interval : scatterData.getIntervals()) {
            count += interval.getPingCount();
        }
        return count;
    }

    int getStoredCount() {
        return scatterData.getProcessedCount();
    }

    Set<School> getOutsideSchools() {
        return scatterData.getResults();
    }

    private ScatterProcessor buildData(PingInterval range) {
        // The ping axis comes from the averaging unit setting and the averaging interval from the
        // plugin's grid config, both read only here, so a settings change affects only a newly
        // built scanner.
        PingAxis pingType = application.getSettings().getAveraging().unit.getValue();
        PrombePlugin prombe = (PrombePlugin) application.getPlugins().get(PrombePlugin.class);
        PrombeGridConfig settings = prombe.getEngine().getListeners();
        PrombeDataSetSettings dataSet = prombe.getEngine().getSelector();
        AcousticCategory sampleCategory = application.getSettings().getCategories().getDefaults().getAcousticCategory();
        return new ScatterProcessor(range, pingType, settings.averagingInterval.doubleValue(),
                dataSet.getSampleSelection().getSelected(), sampleCategory,
                prombe.getEngine().getScatterSettings(), application);
    }

    void store(TaskMonitor monitor, ScatterFactory weights, float resolution) {
        PrombePlugin prombe = (PrombePlugin) application.getPlugins().get(PrombePlugin.class);
        PrombeGridConfig settings = prombe.getEngine().getListeners();
        Survey survey = application.getSettings().getSurveySettings().getSurvey();
        // Without a selected survey, store returns before processing anything.
        if (survey == null) {
            return;
        }
        ProcessedSurvey processedSurvey = application.getProcessedSurvey();
        SchoolRegistry schoolManager = prombe.getEngine().getSchoolRegistry();
        // The resolution argument is passed through unchanged; ScatterManager supplies the storage
        // margin for it.
        scatterData.processSurvey(settings, survey, processedSurvey, prombe.getEngine().getData().getPingIndex(),
                monitor, weights, schoolManager, resolution);
    }

}
