/*
 * Wraps a scatter builder for one ping range, built at construction from the application's display
 * data type, the project's grid cell size, data-set layers and exporter, and the default acoustic
 * category. Callers count its pings, run process to write the scatter data with the distance
 * threshold, and afterwards read its status flags and rejected schools. Project settings used for
 * writing are fetched again when process is called, so process sees the settings current at that
 * moment.
 */
package no.torteno.promus.lsss.scatter;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.DataType;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.data.DataSource;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.settings.store.layers.types.Variant;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.config.PromusDataSetConfig;
import no.torteno.promus.lsss.config.PromusGridConfig;
import no.torteno.promus.lsss.config.PromusMiscConfig;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.scatter.cache.ScatterLoader;
import no.torteno.promus.lsss.session.ExclusionRanges;
import no.torteno.promus.lsss.school.School;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.tools.progress.ProgressListener;

public class PingLoader
{

    private final LsssApplication context;
    private final ScatterBuilder analysis;
    private final float threshold;

    public PingLoader(LsssApplication context, PingRange r, float nearest)
    {
        // The context must be assigned before createAnalysis runs, because that method reads
        // settings and modules through it.
        this.context = context;
        this.analysis = createAnalysis(r);
        this.threshold = nearest;
    }

    public List<PingRange> getSamples()
    {
        return analysis.getPingRanges();
    }

    public Set<StoreStatus> getStatuses()
    {
        return analysis.getStatusFlags();
    }

    /**
     * Sums the ping count of every range the builder holds; an empty range list gives 0. For
     * ranges of 100 and 40 pings it returns 140.
     */
    int countPings()
    {
        int i = 0;
        for (PingRange r : analysis.getPingRanges())
        {
            i += r.getPingCount();
        }
        return i;
    }

    /**
     * The cast assumes a PromusModule is registered with the application. The default layer and
     * the PRIMARY and SECONDARY variant layers are passed as three separate arguments.
     */
    private ScatterBuilder createAnalysis(PingRange eventTime)
    {
        DataType timeline = (DataType) context.getSettings().getDisplaySettings().dataType.getValue();
        ProjectContext project = ((PromusModule) context.getModules().getModule(PromusModule.class)).getProject();
        PromusGridConfig grid = project.getRegistry();
        PromusDataSetConfig store = project.getStore();
        ScatterStorer exports = project.getExporter();
        AcousticCategory scatter = context.getSettings().getCategorySettings().getDefaults().getAcousticCategory();
        return new ScatterBuilder(eventTime, timeline, grid.cellSize.getValue(),
                store.getLayers().getDefaultLayer(), store.getLayers().getLayer(Variant.PRIMARY),
                store.getLayers().getLayer(Variant.SECONDARY), project, scatter, exports.getPingStore(), context);
    }

    /**
     * Reports the builder's current sample count, which the progress label polls while process
     * runs.
     */
    int getTotalPings()
    {
        return analysis.getSampleCount();
    }

    Set<School> getSchools()
    {
        return analysis.getRejectedSamples();
    }

    /**
     * The threshold passed on is the one given to the constructor.
     */
    void process(ProgressListener progress, ScatterLoader pingStore,
            ScatterManager scatterWriter)
    {
        ProjectContext project = ((PromusModule) context.getModules().getModule(PromusModule.class)).getProject();
        PromusGridConfig grid = project.getRegistry();
        Survey survey = context.getSettings().getSurveySettings().getSurvey();
        DataSource source = context.getDataSource();
        SchoolManager scl = project.getSchools();
        ExclusionRanges exclusions = project.getMatcher();
        PromusMiscConfig library = project.getModel();
        analysis.writeScatter(grid, library, survey, source, scl, exclusions, progress,
                pingStore, scatterWriter, threshold);
    }

}
