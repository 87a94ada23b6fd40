package no.torteno.promus.lsss.engine.database.grid;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.sample.Axis;
import no.torteno.korona.data.sample.SampleRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.database.tables.Interval;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.config.PromusGridConfiguration;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.filter.school.SchoolFilter;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Class that manages a school grid.
 */
public final class SchoolGridManager {

    private final LsssContext context;
    private final SchoolGridSet grid;

    /**
     * Constructs a SchoolGridManager using the survey averaging interval of
     * the PROMUS engine.
     *
     * @param context application context
     * @param filter the sample range
     */
    public SchoolGridManager(LsssContext context, SampleRange filter) {
        this.context = context;
        // The axis and the averaging interval are read once here; later changes need a new
        // manager.
        Axis values
                = (Axis) context.getModel().getAxisModel().axis.getValue();
        PromusEngine engine
                = ((PromusApplication) context.getModules().get(PromusApplication.class)).getEngine();
        PromusGridConfiguration config = engine.getGridConfiguration();
        grid = new SchoolGridSet(engine, filter, values,
                config.surveyAveragingInterval.get());
    }

    /**
     * Gets the settings found in the grid.
     *
     * @return settings
     */
    public List<SampleRange> getSettings() {
        return grid.getSampleRanges();
    }

    /**
     * @return the codes found in the grid
     */
    public Set<GridCode> getCodes() {
        return grid.getCodes();
    }

    /**
     * Counts the entries of all settings in the grid.
     *
     * @return the count
     */
    public int countSettings() {
        // Total number of entries over all sample ranges. For example, ranges of 3 and 5 give 8,
        // and an empty grid gives 0.
        return grid.getSampleRanges().stream().mapToInt(SampleRange::size).sum();
    }

    /**
     * Counts the number of grid cells.
     *
     * @return grid count
     */
    public int getCount() {
        return grid.getCellCount();
    }

    public Set<SchoolFilter> getSchoolFilters() {
        return grid.getSchoolFilters();
    }

    /**
     * Updates the schools of the current survey; does nothing without a survey.
     *
     * @param requestInterval the requested interval
     * @param monitor progress monitor
     */
    public void updateSchools(Interval requestInterval,
            ProgressMonitor monitor) {
        Survey survey = context.getModel().getSurveyModel().getSurvey();
        // Without a survey, neither the grid nor the monitor is touched.
        if (survey == null) {
            return;
        }
        grid.update(survey, requestInterval, monitor);
    }

}
