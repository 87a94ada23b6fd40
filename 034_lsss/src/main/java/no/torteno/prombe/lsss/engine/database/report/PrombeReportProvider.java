/*
 * Provides the PROMBE scatter reports to the host application. It holds two report tasks whose
 * items can be selected, and it stores and restores which items are selected as JSON in a settings
 * file under the report output directory's "prombe" subdirectory. generate checks that the survey
 * has Scatter2D rows and that some item is selected, saves the settings, then runs each task with
 * selected items in its own stateless session. loadCategories is the shared step that fills a
 * ScatterAccumulator with the acoustic categories found in the report window. cleanOutput removes
 * the files this provider writes.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.database.ReportProvider;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.core.files.PrombeFileTypes;
import no.torteno.prombe.lsss.engine.database.markers.ReportSettings;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.util.JsonUtil;
import no.torteno.tools.logging.Log;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.ui.LazyView;
import no.torteno.tools.swing.files.FileType;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.jetbrains.annotations.Nullable;

/**
 * Generator of scatter reports by processing data in the database.
 *
 */
public final class PrombeReportProvider implements ReportProvider {

    /**
     * Used both below each output base directory and below the configured report output directory
     * for settings.
     */
    private static final String SUBDIR_NAME = "prombe";
    /**
     * The "scratch_" prefix means cleanOutput deletes this settings file along with the reports.
     */
    private static final String SETTINGS_FILE_NAME = "scratch_PrombeReportSettings";

    /**
     * The panel is created on demand; its constructor queries the database through
     * hasAnyScatterData.
     */
    private final LazyView<ReportSettingsPanel> panels = new LazyView<>(() -> new ReportSettingsPanel(this));
    private final ReportContext context;
    private final LsssContext database;
    /**
     * The fixed order is ScatterReportTask, then ObservationSyncTask; generate runs them in this
     * order.
     */
    private final List<ReportTask> tasks;
    /**
     * Null when no report output directory is configured; loading and saving settings are then
     * skipped.
     */
    @Nullable
    private final Path settingsDir;

    public PrombeReportProvider(ReportContext context) {
        this.context = context;
        database = context.getApplication();
        // Report tasks
        tasks = List.of(
                new ScatterReportTask(this),
                new ObservationSyncTask(this)
        );
        // The settings directory is the "prombe" child of the configured report output directory,
        // which can differ from the baseDir given to generate.
        var baseDir = database.getDirectory(DirectoryKey.REPORT_OUTPUT);
        settingsDir = baseDir == null ? null : baseDir.resolve(SUBDIR_NAME);
        // Must come after tasks is assigned, since it sets the selection on every task's items.
        loadSettings();
    }

    ReportContext getContext() {
        return context;
    }

    public List<ReportTask> getTasks() {
        return tasks;
    }

    @Override
    public String getDisplayName() {
        return "PROMBE reports";
    }

    @Override
    public FileType getReportType() {
        return PrombeFileTypes.ReportTypes;
    }

    @Override
    public LazyView<ReportSettingsPanel> getPanels() {
        return panels;
    }

    /**
     * Counts the number of active report tasks (output part of the work)
     *
     * @return Number of active report tasks
     */
    public int countActiveTasks() {
        // A task counts once if any of its items is selected; for example, with only the
        // ObservationSyncTask item selected the result is 1.
        return (int) tasks.stream().filter(ReportTask::hasEnabledItems).count();
    }

    /**
     * Method that implements the report provider interface
     */
    @Override
    public void generate(Survey cruise, Path baseDir,
            CancelToken jobAgent, ProgressListener listener) {
        // Test if data exists
        if (!hasScatterData(cruise) || countActiveTasks() == 0) {
            // Returns before creating any directory. The data test counts the survey's Scatter2D
            // rows without the date window, so a survey with rows only outside the window still
            // goes ahead.
            return;
        }
        // Set output directory
        var dir = baseDir.resolve(SUBDIR_NAME);
        // The settings directory must already exist to be written to, so creating the output
        // directory first lets settings be saved when it is the same place.
        FileUtils.createDirectories(dir);
        saveSettings();
        // Work on each panel
        tasks.stream().filter(ReportTask::hasEnabledItems).forEach(task -> database
                .getDatabase().getSessionRunner()
                .execute(session -> task.run(cruise, dir, session, jobAgent, listener)));
    }

    @Override
    public void cleanOutput(Path baseDir) {
        // Only files starting with "Prombe" or "scratch_" are deleted; other files stay, and then
        // the directory stays too.
        var dir = baseDir.resolve(SUBDIR_NAME);
        for (var path : FileUtils.listFiles(dir)) {
            var fileName = path.getFileName().toString();
            if (fileName.startsWith("Prombe")
                    || fileName.startsWith("scratch_")) {
                try {
                    Files.delete(path);
                } catch (IOException ex) {
                    // One failed delete is logged and the loop goes on with the remaining files.
                    Log.LOGGER.log(Level.WARNING, "Error deleting " + path, ex);
                }
            }
        }
        // Delete directory if it is empty
        FileUtils.deleteIfEmpty(dir);
    }

    private boolean hasScatterData(Survey cruise) {
        return database.getDatabase().getSessionRunner()
                .query(session -> {
                    // Counts the survey's Scatter2D rows over all dates; only nation, platform and
                    // survey are compared.
                    Number numData = (Number) session.createQuery("select count(*) from Scatter2D  "
                            + "where compId.nation="
                            + cruise.getCompId().getNation() + " and "
                            + "  compId.platform=" + cruise.getCompId().getPlatform() + " and "
                            + "  compId.survey=" + cruise.getCompId().getSurvey()).uniqueResult();
                    return numData.longValue() > 0L;
                });
    }

    boolean hasAnyScatterData() {
        return database.getDatabase().getSessionRunner()
                .query(session -> {
                    // Counts Scatter2D rows across every survey; the settings panel uses it to
                    // decide whether to offer any checkboxes.
                    Number numData = (Number) session.createQuery("select count(*) from Scatter2D").uniqueResult();
                    return numData.longValue() > 0L;
                });
    }

    private void saveSettings() {
        // Save settings unless main output dir is not existing
        if (settingsDir == null || !Files.isDirectory(settingsDir)) {
            return;
        }
        var s = new ReportSettings();
        // Only the ids of selected items are written, so an item is stored as selected or left
        // out.
        tasks.stream().flatMap(ReportTask::streamItems).filter(ReportItem::isSelected)
                .mapToInt(ReportItem::getId).forEach(s.selectedReports::add);
        var settingsPath = settingsDir.resolve(SETTINGS_FILE_NAME);
        try {
            JsonUtil.writeValuePrettily(settingsPath, s);
        } catch (Exception e) {
            // Failure is logged at INFO and report generation goes on.
            Log.LOGGER.log(Level.INFO, "Error saving " + settingsPath, e);
        }
    }

    private void loadSettings() {
        if (settingsDir == null) {
            return;
        }
        var settingsPath = settingsDir.resolve(SETTINGS_FILE_NAME);
        // With no settings file, every item keeps its default selection.
        if (!Files.exists(settingsPath)) {
            return;
        }
        try {
            ReportSettings s = JsonUtil.JSON_MAPPER.readValue(settingsPath.toFile(),
                    ReportSettings.class);
            // Each item's selection is replaced by whether its id is in the saved set, so an item
            // whose id is missing ends up unselected.
            tasks.stream().flatMap(ReportTask::streamItems)
                    .forEach(item -> item.setSelected(s.selectedReports
                            .contains(item.getId())));
        } catch (Exception e) {
            // A file that cannot be read or parsed leaves the items as they were.
            Log.LOGGER.log(Level.INFO, "Error reading " + settingsPath, e);
        }
    }

    /**
     * Returns the distinct nonzero acoustic categories of the survey's ScatterData2D rows inside
     * the report window, in ascending order.
     */
    private List<Integer> queryAcousticCategories(StatelessSession session, Survey cruise) {
        var result = new ArrayList<Integer>();
        int dateStart, timeStart, dateEnd, timeEnd;

        // Get all acoustic categories for the survey
        dateStart = context.getStartDate();
        timeStart = context.getStartTime();
        dateEnd = context.getEndDate();
        timeEnd = context.getEndTime();
        try (ScrollableResults rs = session.createQuery(" select distinct "
                + "    a.compId.acousticCategory "
                + " from ScatterData2D a"
                + " where a.compId.nation   = " + cruise.getCompId().getNation()
                + " and   a.compId.platform = " + cruise.getCompId().getPlatform()
                + " and   a.compId.survey   = " + cruise.getCompId().getSurvey()
                + " and   a.compId.acousticCategory > 0 "
                + " and ( a.compId.observationDate > " + dateStart + " "
                + " or  (a.compId.observationDate = " + dateStart
                + " and a.compId.observationTime >= " + timeStart + ") )"
                + " and ( a.compId.observationDate < " + dateEnd + " "
                + " or  (a.compId.observationDate = " + dateEnd
                + " and a.compId.observationTime <= " + timeEnd + ") )"
                + " order by a.compId.acousticCategory ")
                .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
            while (rs.next()) {
                result.add((Integer) rs.get(0));
            }
        }
        return result;
    }

    /**
     * For each category, the AcousticCategory row is looked up by nation, platform and category
     * number, without the survey; a category with no row is skipped. Only the first row found is
     * added, and the accumulator keeps at most five. With categories 1 to 6 all found, category 6
     * is dropped.
     */
    void loadCategories(StatelessSession session, ScatterAccumulator ac) {
        // Get all acoustic categories for the survey
        var categories = queryAcousticCategories(session, ac.getSurvey());

        for (Integer acousticCat : categories) {
            // The %1d width of 1 still prints each number in full, because a width only pads
            // shorter values.
            try (ScrollableResults rs = session.createQuery(String.format(
                    "from AcousticCategory a "
                    + "where a.compId.nation=%1d and "
                    + "  a.compId.platform=%1d and "
                    + "  a.compId.acousticCategory=%1d ",
                    ac.getSurvey().getCompId().getNation(),
                    ac.getSurvey().getCompId().getPlatform(),
                    acousticCat)).setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                // One cat.
                if (rs.next()) {
                    ac.addCategory((AcousticCategory) rs.get(0));
                }
            }
        }
    }
}
