/*
 * Plugs the PROMBE reports into the engine's report framework. It names the report, supplies a
 * panel built from itself, and manages a "prombe" subfolder of the report output directory.
 * clearSurveyOutput creates that folder only when the given survey has Scatter2D rows.
 * cleanOutputDir removes the files it owns, then removes the folder if nothing is left. Both data
 * checks run count queries through the session executor of the engine's database.
 */
package no.torteno.prombe.lsss.engine.database.report;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import no.torteno.lsss.LsssEngine;
import no.torteno.lsss.database.ReportSource;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.tools.database.session.SessionFunction;
import no.torteno.tools.dataset.DatasetChanges;
import no.torteno.tools.files.FileUtil;
import no.torteno.tools.logging.Log;
import no.torteno.tools.ui.LazyPanel;
import no.torteno.tools.ui.SampleProviderRegistry;

import org.hibernate.Session;

public class PrombeReportSource implements ReportSource {

    private static final String folderName = "prombe";
    private final LazyPanel<PrombeReportPanel> panels;
    private final ReportContext reportContext;
    private final LsssEngine lsssEngine;

    public PrombeReportSource(ReportContext reportContext) {
        // The supplier passes this source so the panel can call hasData. hasData reads lsssEngine,
        // which is assigned only below, so the supplier must not run before this constructor has
        // finished.
        this.panels = new LazyPanel<>(() -> {
            return new PrombeReportPanel(this);
        });

        this.reportContext = reportContext;
        this.lsssEngine = reportContext.getEngine();
    }

    @Override
    public String reportName() {
        return "Prombe reports";
    }

    @Override
    public LazyPanel<PrombeReportPanel> getPanels() {
        return panels;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public void clearSurveyOutput(Survey survey, Path outputDir, SampleProviderRegistry sampleProviderRegistry, DatasetChanges dataset_changes) {
        // Output folder is only prepared when the survey has data
        if (hasSurveyData(survey)) {
            FileUtil.createDirectories(outputDir.resolve(folderName));
        }
    }

    @Override
    public void cleanOutputDir(Path outputDir) {
        Path f = outputDir.resolve(folderName);
        // Only names starting with "Prombe" or "scratch_" are removed, so other files in the
        // folder survive. A failed delete is logged and the loop moves on to the next file.
        // deleteIfEmpty then keeps the folder if anything remains in it.
        for (Path p : FileUtil.listFiles(f)) {
            String fileName = p.getFileName().toString();
            if (fileName.startsWith("Prombe") || fileName.startsWith("scratch_")) {
                try {
                    Files.delete(p);
                } catch (IOException ex) {
                    Log.LOGGER.log(Level.WARNING, "Error deleting " + p, ex);
                }
            }
        }
        FileUtil.deleteIfEmpty(f);
    }

    private boolean hasSurveyData(Survey survey) {
        return (Boolean) lsssEngine.getDatabase().getSessionExecutor().execute((SessionFunction) (Session s) -> {
            // The count is read through Number so any numeric result type works. A row matches
            // when the nation, platform and survey parts of its key all equal the survey's; a
            // count of 3 gives true and 0 gives false.
            return ((Number) s.createQuery("select count(*) from Scatter2D "
                    + " where compId.nation=" + survey.getCompId().getNation()
                    + " and   compId.platform=" + survey.getCompId().getPlatform()
                    + " and   compId.survey=" + survey.getCompId().getSurvey())
                    .uniqueResult()).longValue() > 0;
        });
    }

    boolean hasData() {
        return (Boolean) lsssEngine.getDatabase().getSessionExecutor().execute((SessionFunction) (Session s) -> {
            return ((Number) s.createQuery("select count(*) from Scatter2D").uniqueResult()).longValue() > 0;
        });
    }
}
