package no.torteno.promus.lsss.ui.summary;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.action.export.ExportAction;
import no.torteno.lsss.tasks.export.ExportFile;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.browser.CategoryDistributionReport;
import no.torteno.tools.Charsets;
import no.torteno.tools.Progress;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.task.TaskContext;
import no.torteno.tools.param.ParameterName;

/**
 * Exports parameters of the PROMUS schools to text files.
 *
 */
public final class SchoolExportAction extends ExportAction {

    private final PromusEngine engine;

    /**
     *
     * @param startup       the PROMUS plugin
     */
    public SchoolExportAction(PromusPlugin startup) {
        super(startup, new ParameterName("PromusSchoolExport", "PROMUS schools"), "Export PROMUS schools");
        engine = startup.getEngine();
    }

    /**
     * Export range is the visible echogram clipped to the pings the school registry covers.
     */
    private PingRange buildExportSource() {
        PingRange s = getLsss().getEchogram().getVisibleRange();
        return engine.getSchoolRegistry().getCoverage().clip((FloatInterval) s);
    }

    @Override
    public void exportAll(TaskContext receiver,
            Progress progress) {
        PingRange s = buildExportSource();
        // An empty range writes nothing and creates no files.
        if (s.isEmpty()) {
            return;
        }
        ExportFile allPingExport;
        ExportFile perPingExport;
        ExportFile schools;

        allPingExport = new ExportFile("allPingParameters", ".txt");
        perPingExport = new ExportFile("perPingParameters", ".txt");
        schools = createGroupFile();
        prepareFiles(s,
                new ExportFile[]{allPingExport, perPingExport, schools});
        exportGroups(schools, engine.getSchoolRegistry().
                getGroups(), s);
        // Try-with-resources closes both writers even if writing fails.
        try (PrintWriter allPingWriter = allPingExport.openWriter();
                PrintWriter perPingWriter = perPingExport.openWriter();) {
            writeExport(s,
                    allPingWriter, perPingWriter);
        }
    }

    @Override
    public void exportToStream(TaskContext receiver,
            Progress progress, OutputStream allVeryPing, ObjectWriter mapper) {
        // The first report output goes to a null stream, so only the second output reaches the
        // caller's stream. Closing this writer also closes the caller's stream.
        try (PrintWriter noCsv = new PrintWriter(
                new OutputStreamWriter(OutputStream.nullOutputStream(),
                        Charsets.DEFAULT));
                PrintWriter allPings = new PrintWriter(
                        new OutputStreamWriter(allVeryPing,
                                Charsets.DEFAULT))) {
            PingRange s = buildExportSource();
            writeExport(s, noCsv, allPings);
        }
    }

    /**
     * Categories are limited to those defined for the configured survey platform.
     */
    private void writeExport(PingRange csvSource,
            PrintWriter highTrace, PrintWriter allPings) {
        GrowthSession schoolsForExport = engine.getWorkFileStore();
        Platform ermator = getLsss().getSettings().getSurveySettings()
                .getPlatform();
        List<AcousticCategory> categories = getLsss().getDatabase().getCategories().forPlatform(ermator).list();
        CategoryDistributionReport keys = new CategoryDistributionReport(
                schoolsForExport.getSamples(),
                schoolsForExport.getCategoriesById(), categories);
        keys.write(highTrace, allPings, csvSource);
    }

}
