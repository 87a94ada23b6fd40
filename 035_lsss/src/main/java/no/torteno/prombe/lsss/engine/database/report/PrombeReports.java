/*
 * Defines the PROMBE database report: it holds a survey section and an observation section,
 * remembers which report items were selected, and exports the enabled ones to a prombe
 * subdirectory. The constructor finds a data directory under the survey directory and restores the
 * saved selection from a JSON settings file there. The same file is rewritten on each export that
 * has data and at least one enabled item. Each enabled section then runs in its own stateless
 * session. The sections call back into loadAcousticCategories, which queries the distinct
 * categories in the user's time window and loads their AcousticCategory records into an
 * accumulator.
 */
package no.torteno.prombe.lsss.engine.database.report;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.engine.database.report.settings.ReportSettings;
import no.torteno.tools.common.TaskContext;
import no.torteno.tools.swing.LazyValue;
import no.torteno.tools.swing.ProgressReporter;
import no.torteno.tools.swing.items.Item;

import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.StatelessSession;
import org.jetbrains.annotations.Nullable;

/**
 * PROMBE reports exported to files.
 */
public class PrombeReports implements no.torteno.lsss.database.DatabaseReport {

    /**
     * Name of the subdirectory used both for exported files and for the settings file.
     */
    private static final String dirName = "prombe";
    /**
     * The scratch_ prefix is one of the two prefixes clearOutput deletes.
     */
    private static final String SETTINGS_FILE = "scratch_PrombeReportSettings";

    /**
     * The selection panel is built on first use, after the sections and settings exist.
     */
    private final LazyValue<ReportPanel> panels =
        new LazyValue<>(() -> new ReportPanel(this));
    private final ReportContext context;
    private final no.torteno.lsss.LsssApplication app;
    private final List<ReportSection> sections;
    /**
     * Null when the survey directory has no path; settings are then neither loaded nor saved.
     */
    private final @Nullable Path dataDir;

    public PrombeReports(ReportContext context) {
        this.context = (context);
        this.app = context.getApplication();
        // List order is export order, so the survey section runs before the observation section.
        this.sections = List.of(new SurveySection(this),
                                new ObservationSection(this));
        Path surveyDir = app.getSettings().getDirectories().get(
            no.torteno.lsss.app.settings.model.paths.DirectoryKey.SURVEY).getPath();
        dataDir = surveyDir==null? null: surveyDir.resolve(dirName);
        // Must follow the section setup, because it enables items found through the sections.
        loadSettings(); // Sets previous report choice
    }

    ReportContext getContext() {
        return context;
    }

    public List<ReportSection> getSections() {
        return sections;
    }

    /** Gets name of report for the user. */
    @Override
    public String getReport() {
        return "PROMBE reports";
    }

    @Override
    public Item getItems() {
        return no.torteno.prombe.app.items.PrombeItems.REPORTS;
    }

    /** Gets the panel for selecting which reports to generate. */
    public LazyValue<ReportPanel> hasEnabledItems() {
        // Returns the lazily built selection panel, despite the method name.
        return panels;
    }

    /** Returns number of sections having any enabled report. */
    public int countEnabledSections() {
        // Counts sections, not items: two enabled items in one section count once.
        return (int) sections.stream()
            .filter(ReportSection::hasEnabledItems).count();
    }

    /**
     * Exports only when the survey has scatter rows and some section has an enabled item;
     * otherwise it returns without creating the directory or saving settings.
     */
    @Override
    public void export(Survey survey, Path ini, ProgressReporter progress,
        TaskContext panel) {
        // Check presence of data in the database
        if (!hasData(survey)) {
            return;
        }

        // Ensure that some report is enabled
        if (countEnabledSections()==0) {
            return;
        }

        // Export data to a subdirectory
        Path directory = ini.resolve(dirName);
        no.torteno.tools.files.FileUtil.createDirectory(directory);

        // The selection is saved only when an export reaches this point.
        saveSettings();

        for (ReportSection section: sections) {
            if (section.hasEnabledItems()) {
                // Each enabled section gets its own stateless session through the session runner.
                app.getDatabase().getSessions().run(session -> {
                    section.exportData(survey, directory, session,
                                       progress, panel);
                });
            }
        }
    }

    /** Deletes any previous PROMBE report discoverable in the prombe
     * subdirectory of the specified directory, but not anything else.
     * @param out Directory to export data to */
    @Override
    public void clearOutput(Path out) {
        // Only files starting with Prombe or scratch_ are deleted; a failed deletion is logged and
        // the rest continue.
        Path directory = out.resolve(dirName);
        List<Path> files = no.torteno.tools.files.FileUtil.listFiles(directory);
        for (Path file: files) {
            String fName = file.getFileName().toString();
            if (fName.startsWith("Prombe") || fName.startsWith("scratch_")) {
                try {
                    Files.delete(file);
                } catch (IOException ex) {
                    no.torteno.tools.logging.Logs.LOG.log(Level.WARNING,
                                       "Error deleting " + file, ex);
                }
            }
        }
        // Removing the directory comes last, after its report files are gone.
        no.torteno.tools.files.FileUtil.removeDirectory(directory);
    }

    /** Determines if the specified survey has any data.
     * @param survey Survey of interest
     * @return true if data present; otherwise false. */
    private boolean hasData(Survey survey) {
        // Counts Scatter2D rows of the survey without the date and time window, so an export can
        // proceed even when the window itself is empty.
        return app.getDatabase().getSessions().query(session -> {
            return ((Number) session.createQuery(
                "select count(*) from Scatter2D " +
                " where compId.nation="+survey.getCompId().getNation() +
                " and   compId.platform="+survey.getCompId().getPlatform()+
                " and   compId.survey="+survey.getCompId().getSurvey())
                .uniqueResult()).longValue() > 0;
        });
    }
    
    /** Determines if the database holds any PROMBE scatter data.
     * @return true if data present; otherwise false. */
    boolean hasAnyData() {
        // Counts Scatter2D rows of every survey; the panel uses it to choose between check boxes
        // and a warning.
        return app.getDatabase().getSessions().query(session -> {
            return ((Number) session.createQuery(
                "select count(*) from Scatter2D")
                .uniqueResult()).longValue() > 0;
        });
    }

    private void saveSettings() {
        // Settings are only saved when the data directory exists
        if (dataDir==null || !Files.isDirectory(dataDir)) {
            // A missing data directory is not created here; the selection is then simply not kept.
            return;
        }

        ReportSettings settings = new ReportSettings();
        // Stores the ids of enabled items across all sections; disabled items are absent from the
        // set.
        sections.stream()
            .flatMap(ReportSection::getItems)
            .filter(ReportItem::isEnabled)
            .mapToInt(ReportItem::getId)
            .forEach(settings.selectedReports::add);

        Path file = dataDir.resolve(SETTINGS_FILE);
        try {
            no.torteno.tools.files.FileUtil.write(file,
                               createMapper().writeValueAsBytes(settings));
        } catch (Exception ex) {
            // Failures are logged at INFO level and do not stop the export.
            no.torteno.tools.logging.Logs.LOG.log(Level.INFO, "Error saving " + file,
                                           ex);
        }
    }

    private void loadSettings() {
        if (dataDir == null) {
            return;
        }
        // With no settings file, the items keep the enabled state they were constructed with.
        if (!Files.exists(dataDir.resolve(SETTINGS_FILE))) {
            return;
        }
        
        Path file = dataDir.resolve(SETTINGS_FILE);
        try {
            ReportSettings settings = createMapper()
                .readValue(file.toFile(), ReportSettings.class);
            
            // Every item becomes enabled exactly when its id is in the saved set, so items missing
            // from the file end up disabled.
            sections.stream().flatMap(ReportSection::getItems)
                .forEach(item ->
                    item.setEnabled(settings.selectedReports.contains(item.getId())));
        } catch (Exception ex) {
            no.torteno.tools.logging.Logs.LOG.log(Level.INFO, "Error reading " + file, ex);
        }
    }
    
    private static JsonMapper createMapper() {
        // Unknown properties are ignored, so a settings file with fields ReportSettings lacks
        // still loads.
        return JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .build();
    }

    /** Executes HQL to identify all categories present in the database and
     * containing data.
     */
    private List<Integer> queryCategories(StatelessSession session,
                                          Survey survey) {
        List<Integer> categories = new ArrayList<>();
        int dateMin = context.getMinDate();
        int timeMin = context.getMinTime();
        int dateMax = context.getMaxDate();
        int timeMax = context.getMaxTime();
    	// Category 0 is excluded, and the date and time window matches the one the sections use,
    	// inclusive at both ends; categories come back in ascending order.
    	String query = " select distinct "
            + "    a.compId.acousticCategory "
            + " from ScatterData2D a"
    		+ " where a.compId.nation   = "+ survey.getCompId().getNation()
            + " and   a.compId.platform = "+ survey.getCompId().getPlatform()
            + " and   a.compId.survey   = "+ survey.getCompId().getSurvey()
            + " and   a.compId.acousticCategory > 0 "
            + " and ( a.compId.observationDate > "+dateMin
            + "  or  (a.compId.observationDate = "+dateMin
            + " and a.compId.observationTime >= "+timeMin+") )"
            + " and ( a.compId.observationDate < "+dateMax
            + "  or  (a.compId.observationDate = "+dateMax
            + " and a.compId.observationTime <= "+timeMax+") )"
    		+ " order by a.compId.acousticCategory ";

        try (ScrollableResults scrollableResults =
             session.createQuery(query)
            .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
            // Each row holds a single category value, read as an Integer.
            while (scrollableResults.next()) {
                categories.add((Integer) scrollableResults.get(0));
            }
        }

        return categories;
    }

    /** Identifies all categories present in the database and containing data. */
    void loadAcousticCategories(StatelessSession session,
                                ScatterAccumulator acc) {

        // Categories are added in ascending order, so their position in the accumulator follows
        // that order; addCategory ignores any beyond its capacity.
        List<Integer> categories = queryCategories(session, acc.getSurvey());

        // Load the record of each category found
        for (Integer thickness: categories) {

            // The %1d width is a minimum, so each number is printed in full.
            String catQuery = String.format(
    	        "from AcousticCategory a"
                	+" where a.compId.nation=%1d and"
                	+"   a.compId.platform=%1d and"
                	+"   a.compId.acousticCategory=%1d ",
                	acc.getSurvey().getCompId().getNation(),
                    acc.getSurvey().getCompId().getPlatform(),
                    thickness);

            try (ScrollableResults scrollableResults =
                 session.createQuery(catQuery)
                .setReadOnly(true).scroll(ScrollMode.FORWARD_ONLY)) {
                // Only the first matching record is used; a category with no record is skipped,
                // and later categories take its place in the accumulator.
                if (scrollableResults.next()) {
                    AcousticCategory ac = (AcousticCategory)
                        scrollableResults.get(0);
                    acc.addCategory(ac);
                }
            }
        }
    }
}
