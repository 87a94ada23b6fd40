/*
 * Exports the PROMUS schools within the visible ping range, clipped to the depth engine's
 * coverage, either as text files or to a caller's stream. export prepares three files for that
 * range (all-ping parameters, per-ping parameters and a group file), writes the groups from the
 * depth engine's calendar, and then runs writeExport into the first two. exportToStream runs the
 * same report but keeps only its per-ping output. writeExport queries the acoustic categories of
 * the survey's platform and hands them, with the session's school aspects and schools, to a
 * CategoryDistributionReport.
 */
package no.torteno.promus.lsss.ui.summary;

import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.lsss.tasks.export.ExportFile;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.browser.CategoryDistributionReport;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.param.ParameterName;

/**
 * Exports parameters of the PROMUS schools to text files.
 *
 */
public final class SchoolExportAction extends ExportTask {

    private final PromusEngine engine;

    /**
     *
     * @param startup       the PROMUS plugin
     */
    public SchoolExportAction(PromusPlugin startup) {
        // Registers the task under the parameter name PromusSchoolExport with its display titles.
        super(startup, new ParameterName("PromusSchoolExport", "PROMUS schools"), "Export PROMUS schools");
        engine = startup.getEngine();
    }

    /**
     * Clipping keeps the export inside pings the depth engine covers; a view entirely outside that
     * coverage gives an empty range.
     */
    private PingRange buildExportSource() {
        PingRange s = getApp().getViewer().getVisibleRange();
        return engine.getDepthEngine().getCoverage().clip(s);
    }

    @Override
    protected void export(CancelToken receiver,
            ProgressMonitor progress) {
        PingRange s = buildExportSource();
        // An empty range returns before any file is created, prepared or written.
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
        exportGroups(schools, engine.getDepthEngine().
                getCalendar(), s);
        // Try-with-resources closes both writers even if the report throws; the group file has
        // already been written by exportGroups at this point.
        try (PrintWriter allPingWriter = allPingExport.openWriter();
                PrintWriter perPingWriter = perPingExport.openWriter();) {
            writeExport(s,
                    allPingWriter, perPingWriter);
        }
    }

    /**
     * Writes the per-ping table to the stream (JSON callers' text form).
     */
    public void exportToStream(CancelToken receiver,
            ProgressMonitor progress, OutputStream pingStream, ObjectWriter mapper) {
        // The first report output goes to a null stream, so only the second output reaches the
        // caller's stream. This writer is flushed but not closed, so the caller's stream stays open.
        PrintWriter pingWriter = new PrintWriter(
                new OutputStreamWriter(pingStream,
                        StandardCharsets.UTF_8));
        try (PrintWriter noCsv = new PrintWriter(
                new OutputStreamWriter(OutputStream.nullOutputStream(),
                        StandardCharsets.UTF_8))) {
            PingRange s = buildExportSource();
            writeExport(s, noCsv, pingWriter);
        } finally {
            pingWriter.flush();
        }
    }

    private void writeExport(PingRange csvSource,
            PrintWriter schoolStream, PrintWriter pingStream) {
        GrowthSession schoolsForExport = engine.getSchools();
        Platform platform = getApp().getModel().getDatabaseModel().getSurvey()
                .getPlatform();
        // HQL over AcousticCategory filtered on the composite id's platform, bound to the survey
        // platform's value, so categories of other platforms are left out.
        List<AcousticCategory> categories = getApp().getDatabase().getSessionRunner().query(session -> session
                .createQuery("from " + AcousticCategory.class.getName() + " c where c.compId.platform = :platform",
                        AcousticCategory.class)
                .setParameter("platform", platform.getPlatform())
                .list());
        // The report writes its first output to schoolStream and its second to pingStream, over
        // the csvSource range.
        CategoryDistributionReport keys = new CategoryDistributionReport(
                schoolsForExport.getSchoolAspects(),
                schoolsForExport.getSchools(), categories);
        keys.write(schoolStream, pingStream, csvSource);
    }

}
