/*
 * Generates report files from stored Scatter3D data for one survey and keeps the user-tunable
 * print limits and report selections. Generation runs only when the survey has scatter rows and at
 * least one report type is active. Each active report type is then written in its own stateless
 * session into a subfolder of the output root. The set of enabled report numbers is stored as JSON
 * in the configured report output directory: it is read once in the constructor and written again
 * on every generation. Report writers call loadCategoryDetails to fill in the acoustic categories
 * and purposes seen within the context's time window.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.database.ReportProvider;
import no.torteno.lsss.database.SurveyQuery;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.engine.database.marker.PromusReportSettings;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.ui.LazyView;
import no.torteno.tools.swing.files.FileType;
import no.torteno.tools.util.JsonUtil;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.jetbrains.annotations.Nullable;

public final class PromusReports implements ReportProvider {

    /**
     * Name of the subfolder used both for generated output and for the settings file's directory.
     */
    private static final String SUBDIR_NAME = "promus";
    /**
     * The settings file name starts with "scratch_", so cleanOutput deletes it along with the
     * generated files.
     */
    private static final String SETTINGS_FILE = "scratch_PromusReportSettings";
    private static final FileType REPORT_TYPE = new FileType("PROMUS reports");

    /**
     * These parameters are package-private so the panel can edit them and report writers can read
     * them. With the defaults, depth runs from 2.5 to 220 m, athwartship distance from 19 to 250
     * m, and theta from 58 to 122 degrees.
     */
    final BooleanParameter highFreqAtTop = new BooleanParameter(new ParameterName("highAtTop"), true,
            "Highest frequencies at top closest to surface");
    final FloatValueParameter upperDepth = new FloatValueParameter(new ParameterName("upperDepth", "Upper depth"), 2.5F,
            Unit.METRES, "Upper depth");
    final FloatValueParameter lowerDepth = new FloatValueParameter(new ParameterName("lowerDepth", "Lower depth"), 220.0F,
            Unit.METRES, "Lower depth");
    final FloatValueParameter innerAthwDist = new FloatValueParameter(new ParameterName("innerAthwDist", "Inner athwartship distance"), 19.0F,
            Unit.METRES, "Inner athwartship distance");
    final FloatValueParameter outerAthwDist = new FloatValueParameter(new ParameterName("outerAthwDist", "Outer athwartship distance"), 250.0F,
            Unit.METRES, "Outer athwartship distance");
    final FloatValueParameter thetaMin = new FloatValueParameter(new ParameterName("thetaMin", "Minimum horizontal angle"), 58.0F,
            Unit.DEGREES, "Minimum horizontal angle");
    final FloatValueParameter thetaMax = new FloatValueParameter(new ParameterName("thetaMax", "Maximum horizontal angle"), 122.0F,
            Unit.DEGREES, "Maximum horizontal angle");

    /**
     * The panel is built from a supplier that receives this model, so it reads the parameters and
     * report types above.
     */
    private final LazyView<PromusReportPanel> panels
            = new LazyView<>(() -> new PromusReportPanel(this));
    
    private final ReportContext context;
    private final LsssContext lsss;
    private final List<ReportBase> reportTypes;
    /**
     * This is null when no report output directory is configured; in that case settings are
     * neither loaded nor saved.
     */
    @Nullable
    private final Path reportDir;
    
    public PromusReports(ReportContext context) {
        this.context = context;
        this.lsss = this.context.getApplication();
        // This must be set before loadSettings runs, because loading enables or disables the
        // sections of these report types.
        this.reportTypes = List.of(new ScatterReport(this));
        
        Path saveDir = lsss.getDirectory(DirectoryKey.REPORT_OUTPUT);
        // This is derived from the configured output directory, not from the saveRoot later passed
        // to generate.
        reportDir = (saveDir == null ? null : saveDir.resolve(SUBDIR_NAME));
        
        // This is called last because it needs both reportTypes and reportDir to be set.
        loadSettings();
    }
    
    ReportContext getContext() {
        return context;
    }
    
    public List<ReportBase> getReportTypes() { return reportTypes; }

    /** The same as {@link #getReportTypes}. */
    public List<ReportBase> getReports() { return reportTypes; }

    /** Writes the survey's enabled reports below the folder, as {@link #generate} does. */
    public void writeReports(Survey survey, Path folder, no.torteno.tools.swing.TaskProgress progress, CancelToken cancel) {
        // generate takes the cancel token before the progress listener, so the arguments are
        // passed in a different order from this method's signature.
        generate(survey, folder, cancel, progress.getListener());
    }
    
    @Override
    public String getDisplayName() { return "PROMUS reports"; }

    @Override
    public FileType getReportType() { return REPORT_TYPE; }
    
    @Override
    public LazyView<PromusReportPanel> getPanels() { return panels; }
    
    public int countEnabled() {
        // Counts report types that have any active section, not the sections themselves.
        return (int) reportTypes.stream().filter(ReportBase::hasActive).count();
    }
    
    @Override
    public void generate(
            Survey survey, Path saveRoot, CancelToken progress, ProgressListener monitor) {
        // Returns without creating a folder or saving settings when there is nothing to write.
        if (!hasScatterData(survey) || countEnabled() == 0) return;

        Path folder = saveRoot.resolve(SUBDIR_NAME);
        FileUtils.createDirectories(folder);
        // Settings are written to reportDir only if it already exists. When saveRoot is the
        // configured output directory, the folder just created is that same directory, so the
        // settings file ends up beside the reports.
        saveSettings();
        
        // The stream is sequential, so report types are written one after another, each inside its
        // own session.
        reportTypes.stream().filter(ReportBase::hasActive).forEach(x
                -> lsss.getDatabase().getSessionRunner().execute(statelessSession
                        -> x.writeReport(survey, folder, statelessSession, progress, monitor)));
    }
    
    @Override
    public void cleanOutput(Path scratchDir) {
        final Path folder = scratchDir.resolve(SUBDIR_NAME);
        
        // Only names starting with "Promus" or "scratch_" are deleted, which includes the settings
        // file. A failed delete is logged and the loop moves on, and the folder itself is removed
        // only if nothing is left in it.
        for (Path scratchFile : FileUtils.listFiles(folder)) {
            String name = scratchFile.getFileName().toString();
            if ( (name.startsWith("Promus") || name.startsWith("scratch_")) ) {
                try {
                    Files.delete(scratchFile);
                } catch (IOException ex) {
                    Log.LOGGER.log(Level.WARNING, "Error deleting " + scratchFile, ex);
                }
            }
        }
        
        FileUtils.deleteIfEmpty(folder);
    }
    
    private boolean hasScatterData(Survey survey) {
        // Counts Scatter3D rows matching the survey's nation, platform and survey IDs, whereas
        // hasData below counts rows for all surveys.
        return lsss.getDatabase().getSessionRunner()
            .query((org.hibernate.StatelessSession session)
                -> ((Number) session.createQuery(
                            "select count(*) from Scatter3D " +
                                    " where "
                             + " compId.nation=" + survey.getCompId().getNation() + " and "
                            + "  compId.platform=" + survey.getCompId().getPlatform() + " and "
                            + "  compId.survey=" + survey.getCompId().getSurvey())
                        .uniqueResult()).longValue() > 0);
    }

    boolean hasData() {
        return lsss.getDatabase().getSessionRunner()
                .query((StatelessSession session) -> ((Number) session.createQuery("select count(*) from Scatter3D").uniqueResult()).longValue() > 0);
    }
    
    private List<Integer> loadAcousticCategories(
            StatelessSession session, Survey survey) {
        List<Integer> categories = new ArrayList<>();
        
        // Both ends of the window are inclusive. With a start date D and time T, a row qualifies
        // if its date is after D, or if its date equals D and its time is T or later; the end date
        // and time are checked the same way in reverse.
        int startDate = context.getStartDate();
        int startTime = context.getStartTime();
        int endDate   = context.getEndDate();
        int endTime   = context.getEndTime();
        
        // The query returns distinct category IDs greater than zero in ascending order, so the
        // list has no duplicates. The forward-only, read-only cursor is closed by the try block.
        try (ScrollableResults results = session.createQuery(
                " select distinct     a.compId.acousticCategory "
                + " from ScatterData3D a where "
                + " a.compId.nation   = " + survey.getCompId().getNation() + " and "
                + " a.compId.platform = " + survey.getCompId().getPlatform() + " and "
                + " a.compId.survey   = " + survey.getCompId().getSurvey() + " and"
                + " a.compId.acousticCategory > 0 "
                + " and ( a.compId.observationDate > " + startDate + "  "
                + " or  (a.compId.observationDate = " + startDate + " and a.compId.observationTime >= " + startTime + ")  ) and "
                + " ( a.compId.observationDate < " + endDate + "  "
                + " or  (a.compId.observationDate = " + endDate + " and a.compId.observationTime <= " + endTime + ")  ) "
                + " order by a.compId.acousticCategory ").setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
            while (results.next()) {
                categories.add((Integer) results.get(0));
            }
        }
        
        return categories;
    }
    
    private static List<Purpose> loadPurposes(
            StatelessSession session, Survey survey) {
        List<Purpose> purposes
                = SurveyQuery.forSurvey(Purpose.class, survey).list(session);

        // Sorts by purpose first, then by acoustic category within equal purposes.
        purposes.sort(Comparator.comparingInt(Purpose::getPurpose)
            .thenComparingInt(p -> p.getCompId().getAcousticCategory()));
        
        return purposes;
    }
    
    void loadCategoryDetails(StatelessSession session, SurveyData report, boolean chartQuery) {
        // Categories are matched on nation, platform and category ID only; the survey ID is used
        // in the purpose lookup. A category ID with no matching AcousticCategory row is skipped,
        // and nothing is added for it.
        for (int categoryID: this.loadAcousticCategories(session, report.getSurvey())) {
            String categoryQuery = String.format(
                      "from AcousticCategory a where a.compId.nation=%1d and "
                    + "   a.compId.platform=%1d and "
                    + "   a.compId.acousticCategory=%1d ",
                    report.getSurvey().getCompId().getNation(),
                    report.getSurvey().getCompId().getPlatform(),
                    categoryID);

            String purposeQuery = String.format(
                      "from Purpose a where a.compId.nation=%1d and  "
                    + " a.compId.platform=%1d and  "
                    + " a.compId.survey=%1d and  "
                    + " a.compId.acousticCategory=%1d "
                    + "order by a.compId.acousticCategory ",
                    report.getSurvey().getCompId().getNation(),
                    report.getSurvey().getCompId().getPlatform(),
                    report.getSurvey().getCompId().getSurvey(),
                    categoryID);

            try (ScrollableResults results
                    = session.createQuery(categoryQuery).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                // Only the first row of each lookup is used.
                if (results.next()) {
                    AcousticCategory category = (AcousticCategory) results.get(0);
                    report.addAcousticCategory(category);
                    try (ScrollableResults squery
                            = session.createQuery(purposeQuery).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                        if (squery.next()) {
                            report.addPurpose((Purpose) squery.get(0));
                        } else {
                            // No stored purpose for this category
                            report.addDefaultPurpose(report.getSurvey(), category);
                        }
                    }
                }
            }
            
        }
        

        
    }
    
    private void saveSettings() {
        // Returns quietly when there is no output directory or it has not been created yet.
        if (reportDir == null || !Files.isDirectory(reportDir)) return;
        
        final PromusReportSettings settings = new PromusReportSettings();
        // Only the numbers of enabled sections are stored; disabled sections are recorded by being
        // left out.
        reportTypes.stream()
                .flatMap(ReportBase::sections).filter(ReportWriter::isEnabled)
                .mapToInt(ReportWriter::getReportNumber)
                .forEach(settings.selectedReports::add);

        Path file = reportDir.resolve(SETTINGS_FILE);
        
        try {
            JsonUtil.writeValuePrettily(file, settings);
        } catch (Exception ex) {
            Log.LOGGER.log(Level.INFO, "Error saving " + file, ex);
        }
    }
    
    private void loadSettings() {
        if (reportDir == null) return;
        
        final Path file = reportDir.resolve(SETTINGS_FILE);
        // When there is no file, every section keeps the enabled state it was constructed with.
        if (!Files.exists(file)) return;

        try {
            final PromusReportSettings settings 
                    = JsonUtil.JSON_MAPPER.readValue(file.toFile(), PromusReportSettings.class);
            
            // Each section is enabled exactly when its number is in the saved list, so a section
            // missing from the file is switched off. If parsing fails, the exception happens
            // before this step and all states stay as they were.
            reportTypes.stream().flatMap(ReportBase::sections).forEach(x
                            -> x.setEnabled(settings.selectedReports.contains(x.getReportNumber())));
        } catch (Exception ex) {
            Log.LOGGER.log(Level.INFO, "Error reading " + file, ex);
        }
    }
    
}
