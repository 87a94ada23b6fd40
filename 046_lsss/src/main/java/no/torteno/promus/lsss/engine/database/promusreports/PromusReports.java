/*
 * Offers PROMUS report groups to the surrounding report framework and holds the depth, athwartship
 * and angle limits that the settings panel edits. Construction finds a settings directory under
 * the configured LSSS directory and restores earlier report selections from a JSON file there.
 * Export runs only when the survey has Scatter3D rows and at least one group is enabled. It then
 * creates the output folder, stores the current selections and runs each enabled group in its own
 * stateless session. loadContext fills a ReportContext with the acoustic categories and purposes
 * found in the requested time window.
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
import no.torteno.lsss.config.model.user.paths.DirectoryKeys;
import no.torteno.lsss.database.ReportProvider;
import no.torteno.lsss.database.SurveyTableQuery;
import no.torteno.lsss.database.reports.ReportRequest;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.gui.icons.PromusIcons;
import no.torteno.promus.lsss.engine.database.promusreports.settings.ReportSettings;
import no.torteno.tools.gui.Lazy;
import no.torteno.tools.gui.ProgressReporter;
import no.torteno.tools.gui.icons.IconResource;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.json.Json;
import no.torteno.tools.logging.Log;
import no.torteno.tools.messages.MessageLog;
import no.torteno.tools.properties.BooleanProperty;
import no.torteno.tools.properties.FloatProperty;
import no.torteno.tools.properties.PropertyKey;
import no.torteno.tools.properties.Unit;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.jspecify.annotations.Nullable;

public final class PromusReports implements ReportProvider {

    /**
     * These limits are package-visible so PromusSettingsPanel can bind editors to them. By default
     * they allow cell centres from -20 to 300 m depth, 0 to 500 m athwartship and 58 to 122
     * degrees of theta.
     */
    final BooleanProperty highAtTop = new BooleanProperty(new PropertyKey("highAtTop"), true);
    final FloatProperty upperDepth = new FloatProperty(new PropertyKey("upperDepth", "Upper depth"), -20f, Unit.METERS);
    final FloatProperty lowerDepth = new FloatProperty(new PropertyKey("lowerDepth", "Lower depth"), 300f, Unit.METERS);
    final FloatProperty innerAthwDist = new FloatProperty(new PropertyKey("innerAthwDist", "Inner athwartship distance"), 0f, Unit.METERS);
    final FloatProperty outerAthwDist = new FloatProperty(new PropertyKey("outerAthwDist", "Outer athwartship distance"), 500f, Unit.METERS);
    final FloatProperty thetaMin = new FloatProperty(new PropertyKey("thetaMin", "Upper depth"), 58.f, Unit.DEGREES);
    final FloatProperty thetaMax = new FloatProperty(new PropertyKey("thetaMax", "Upper depth"), 122.f, Unit.DEGREES);

    private static final String PROMUS_DIR = "promus";
    private static final String SETTINGS_FILE = "scratch_PromusReportSettings";
    private final ReportRequest reportSource;
    private final LsssContext database;
    /**
     * The panel is built only on first request. It receives this instance so it can reach the
     * limit properties and the report groups.
     */
    private final Lazy<PromusSettingsPanel> panel = new Lazy<>(() -> new PromusSettingsPanel(PromusReports.this));
    private final List<ReportGroup> reportGroups;
    private final @Nullable
    Path settingsDir;

    public PromusReports(ReportRequest reportSource) {
        this.reportSource = reportSource;
        this.database = this.reportSource.getContext();
        // The list is immutable and holds a single GridReport, so selectedCount can only be 0 or
        // 1.
        reportGroups = List.of(new GridReport(this));

        // Read settings from previous run
        Path lsssDirectory = database.getConfiguration().getDirectories().getDirectory(DirectoryKeys.LSSS_DIRECTORY).getPath();
        // When no LSSS directory is configured, settingsDir stays null and both loadSettings and
        // saveSettings return at once, so selections are neither restored nor stored.
        settingsDir = lsssDirectory == null ? null : lsssDirectory.resolve(PROMUS_DIR);
        // This must come after reportGroups and settingsDir are assigned, because loadSettings
        // reads both.
        loadSettings();
    }

    ReportRequest getReportSource() {
        return reportSource;
    }

    public List<ReportGroup> getReportGroups() {
        return reportGroups;
    }

    @Override
    public String title() {
        return "PROMUS reports";
    }

    @Override
    public IconResource icon() {
        return PromusIcons.PROMUS;
    }

    @Override
    public Lazy<PromusSettingsPanel> getPanel() {
        return panel;
    }

    /**
     * This counts enabled groups, not selected individual reports.
     */
    public int selectedCount() {
        return (int) reportGroups.stream().filter(ReportGroup::isEnabled).count();
    }

    @Override
    public void exportReports(Survey survey, Path outputParent, ProgressReporter progress,
            MessageLog logger) {
        Path outputDir = outputParent.resolve(PROMUS_DIR);

        // The check comes before the directory is created and settings are saved, so a survey
        // without Scatter3D rows leaves no promus folder behind and keeps the stored selections
        // unchanged.
        if (!hasScatterData(survey) || selectedCount() == 0) {
            return;
        }

        FileUtils.createDirectories(outputDir);
        // Selections go to settingsDir under the LSSS directory, not to outputDir.
        saveSettings();

        // Each enabled report group runs in its own session
        for (ReportGroup reportGroup : reportGroups) {
            if (reportGroup.isEnabled()) {
                // Groups run in list order, and each one gets a fresh stateless session from the
                // database's session helper.
                database.getDatabase().getSessions()
                        .run((StatelessSession session) -> reportGroup.run(survey, outputDir, session, progress,
                                        logger));
            }
        }
    }

    @Override
    public void clearOutputDir(Path outputParent) {
        Path outputDir = outputParent.resolve(PROMUS_DIR);
        // Only files starting with "Promus" or "scratch_" are removed, so any other file keeps the
        // folder non-empty and deleteEmptyDirectory leaves it in place. A failed delete is logged,
        // and the loop goes on to the next file.
        for (Path path : FileUtils.listFiles(outputDir)) {
            String fileName = path.getFileName().toString();
            if (fileName.startsWith("Promus") || fileName.startsWith("scratch_")) {
                try {
                    Files.delete(path);
                } catch (IOException e) {
                    Log.LOGGER.log(Level.WARNING, "Error deleting " + path, e);
                }
            }
        }
        FileUtils.deleteEmptyDirectory(outputDir);
    }

    /**
     * This counts Scatter3D rows whose nation, platform and survey ids match the survey and
     * returns true when the count is above zero. The count comes back as a Number, so it is read
     * through longValue.
     */
    private boolean hasScatterData(Survey survey) {
        return database.getDatabase().getSessions()
                .query((StatelessSession session1) -> ((Number) session1.createQuery("select count(*) from Scatter3D  "
                + "where compId.nation=" + survey.getCompId().getNation() + " and   "
                + "compId.platform=" + survey.getCompId().getPlatform() + " and   "
                + "compId.survey=" + survey.getCompId().getSurvey()).uniqueResult()).longValue() > 0);
    }

    /**
     * This is the same count across every survey. PromusSettingsPanel uses it to decide whether to
     * show the controls at all.
     */
    boolean hasAnyData() {
        return database.getDatabase().getSessions()
                .query((StatelessSession session1) -> ((Number) session1.createQuery("select count(*) from Scatter3D").uniqueResult())
                .longValue() > 0);
    }

    /**
     * Returns the distinct acoustic categories above zero in ScatterData3D for this survey, in
     * ascending order. Both ends of the request window are inclusive: with start date D and start
     * time 1200, a row on D at 1159 is dropped, while one on D at 1200 or on any later date is
     * kept.
     */
    private List<Integer> queryCategories(StatelessSession session, Survey parentSurvey) {
        final List<Integer> results = new ArrayList<>();

        final int startDate = reportSource.getStartDate();
        final int startTime = reportSource.getStartTime();
        final int endDate = reportSource.getEndDate();
        final int endTime = reportSource.getEndTime();

        // The scroll is read once, forward-only and read-only, and try-with-resources closes it
        // even if a cast fails.
        try ( var scroll = session.createQuery(
                " select distinct     a.compId.acousticCategory "
                + " from ScatterData3D a"
                + " where a.compId.nation   = " + parentSurvey.getCompId().getNation()
                + " and   a.compId.platform = " + parentSurvey.getCompId().getPlatform()
                + " and   a.compId.survey   = " + parentSurvey.getCompId().getSurvey()
                + " and   a.compId.acousticCategory > 0 "
                + " and ("
                + " a.compId.observationDate > " + startDate + "  or "
                + " (a.compId.observationDate = " + startDate
                + " and a.compId.observationTime >= " + startTime
                + ")"
                + " )"
                + " and ("
                + " a.compId.observationDate < " + endDate + "  or "
                + " (a.compId.observationDate = " + endDate
                + " and a.compId.observationTime <= " + endTime
                + ")"
                + " )"
                + " order by a.compId.acousticCategory "
        )
                .setReadOnly(true)
                .scroll(ScrollMode.FORWARD_ONLY)) {
            while (scroll.next()) {
                results.add((Integer) scroll.get(0));
            }
        }

        return results;
    }

    /**
     * Sorts purposes by purpose number and then by acoustic category, which needs the returned
     * list to be mutable.
     */
    private static List<Purpose> queryPurposes(StatelessSession session, Survey parentSurvey) {
        List<Purpose> results = SurveyTableQuery.forSurvey(Purpose.class, parentSurvey).list(session);

        // Sort by purpose, then by acoustic category
        results.sort(Comparator.comparingInt(Purpose::getPurpose)
                .thenComparingInt(purpose -> purpose.getCompId().getAcousticCategory()));

        return results;
    }

    /**
     * For each category from queryCategories, the AcousticCategory row is matched by nation,
     * platform and category only. The Purpose row also matches the survey id. Only the first row
     * of each query is added to the context.
     */
    void loadContext(StatelessSession session, ReportContext context,
            boolean purposesUsed) {
        // Get purposes separately for each acoustic category
        List<Integer> acousticCategories = queryCategories(session, context.getSurvey());
        for (int ac : acousticCategories) {
            final String acHql = String.format(
                    "from AcousticCategory a "
                    + "where a.compId.nation=%1d and   "
                    + "a.compId.platform=%1d and   "
                    + "a.compId.acousticCategory=%1d ",
                    context.getSurvey().getCompId().getNation(),
                    context.getSurvey().getCompId().getPlatform(),
                    ac);

            final String purposeHql = String.format(
                    "from Purpose a "
                    + "where a.compId.nation=%1d and   "
                    + "a.compId.platform=%1d and   "
                    + "a.compId.survey=%1d and   "
                    + "a.compId.acousticCategory=%1d "
                    + "order by a.compId.acousticCategory ",
                    context.getSurvey().getCompId().getNation(),
                    context.getSurvey().getCompId().getPlatform(),
                    context.getSurvey().getCompId().getSurvey(),
                    ac);

            try ( ScrollableResults scroll = session.createQuery(acHql)
                    .setReadOnly(true)
                    .scroll(ScrollMode.FORWARD_ONLY)) {
                // If no AcousticCategory row exists for a category, that category is skipped
                // entirely and no purpose, real or default, is added for it.
                if (scroll.next()) {
                    final AcousticCategory acousticCategory = (AcousticCategory) scroll.get(0);
                    context.addAcousticCategory(acousticCategory);
                    // There may not be a purpose at all, but there will be an acoustic category
                    try ( ScrollableResults scrollPurpose = session.createQuery(purposeHql)
                            .setReadOnly(true)
                            .scroll(ScrollMode.FORWARD_ONLY)) {
                        if (scrollPurpose.next()) {
                            final Purpose purp = (Purpose) scrollPurpose.get(0);
                            context.addPurpose(purp);
                        } else {
                            // With no stored purpose, the context gets a default purpose built
                            // from the survey and this acoustic category, so every added category
                            // has a matching purpose.
                            context.addDefaultPurpose(context.getSurvey(), acousticCategory);
                        }
                    }
                }
            }
        }
    }

    private void saveSettings() {
        // The directory is never created here, so settings are saved only if the promus folder
        // already exists under the LSSS directory.
        if (settingsDir == null || !Files.isDirectory(settingsDir)) {
            return;
        }

        ReportSettings settings = new ReportSettings();
        // This gathers the numbers of selected reports across all groups. Group enablement itself
        // is not stored.
        reportGroups.stream().flatMap(ReportGroup::reports)
                .filter(Report::isSelected)
                .mapToInt(Report::getNumber)
                .forEach(settings.selectedReports::add);

        Path output = settingsDir.resolve(SETTINGS_FILE);
        try {
            Json.write(output, settings);
        } catch (Exception ex) {
            // A write failure is only logged at INFO, and the export continues.
            Log.LOGGER.log(Level.INFO, "Error saving " + output, ex);
        }
    }

    private void loadSettings() {
        if (settingsDir == null) {
            return;
        }

        Path input = settingsDir.resolve(SETTINGS_FILE);
        if (!Files.exists(input)) {
            return;
        }

        try {
            ReportSettings settings = Json.MAPPER.readValue(input.toFile(),
                    ReportSettings.class);
            reportGroups.stream()
                    .flatMap(ReportGroup::reports)
                    .forEach(r -> r.setSelected(settings.selectedReports.contains(r.getNumber())));
        } catch (Exception ex) {
            Log.LOGGER.log(Level.INFO, "Error reading " + input, ex);
        }
    }

}
