/*
 * Exports schools over the navigation's ping range after the school-lookup session config has
 * narrowed it. The export method writes a summary plus two text files through the Exporter base,
 * while exportTo sends only the per-school output to a caller-owned stream. Both paths go through
 * writeOutput, which gathers the school manager's reference holder and schools plus the categories
 * for the cruise's platform and hands them to PingExporter.
 */
package no.torteno.promus.lsss.ui.grow;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.BaseApplication;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.io.export.ExportFile;
import no.torteno.lsss.io.export.Exporter;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.promus.lsss.school.SchoolManager;
import no.torteno.promus.lsss.project.ProjectContext;
import no.torteno.promus.lsss.ui.PingExporter;
import no.torteno.tools.ErrorLogger;
import no.torteno.tools.Formatter;
import no.torteno.tools.property.Caption;
import no.torteno.tools.query.Query;
import no.torteno.tools.task.ProgressListener;

/**
 * Exporter for Promus schools.
 *
 */
public class PromusSchoolExport extends Exporter {
    /**
     * Taken from the module's state once, at construction, and shared by both export paths.
     */
    private final ProjectContext projectContext;

    public PromusSchoolExport(BaseApplication baseApplication) {
        super(
                baseApplication,
                new Caption("PromusSchoolExport", "Promus schools"),
                "Export Promus schools");

        PromusModule module =  (PromusModule)
                baseApplication.getModules().get(PromusModule.class);
        projectContext = module.getState();
    }

    /**
     * The navigation range is cast to Query for the session config's limit, so it must implement
     * Query or the cast throws ClassCastException. The result of limit is what both export paths
     * write.
     */
    private PingRange findRange() {
        PingRange range = getContext().getNavigation().getPingRange();

        return projectContext
                .getSchoolLookup()
                .getConfig().limit((Query) range);
    }

    @Override
    public void export(
            ProgressListener progressListener,
            ErrorLogger errorLogger) {

        PingRange pingRange = findRange();

        // An empty range returns before any file is created or any summary is written.
        if (pingRange.isEmpty()) {
            return;
        }

        ExportFile perPingParameters = new ExportFile("allPingParameters", ".txt");
        ExportFile perSchoolParameters = new ExportFile("perPingParameters", ".txt");
        ExportFile summaryFile = createSummaryFile();

        // The range and all three files are handed to the Exporter base before anything is written
        // to them.
        addFiles(pingRange,
                perPingParameters,
                perSchoolParameters,
                summaryFile);

        writeSummary(
                summaryFile,
                projectContext
                        .getSchoolLookup()
                        .getCalendar(), pingRange);

        // Try-with-resources closes both writers even if writeOutput throws, closing the
        // per-school writer first.
        try (PrintWriter allSchoolWriter = perPingParameters.openWriter();
             PrintWriter perSchoolWriter = perSchoolParameters.openWriter()) {
            writeOutput(pingRange, allSchoolWriter, perSchoolWriter);
        }
    }

    @Override
    public void exportTo(
            ProgressListener progressListener,
            ErrorLogger errorLogger,
            OutputStream zipOutputStream,
            ObjectMapper objectMapper) {

        // Only the per-school output goes to the stream
        PrintWriter zipFileWriter = new PrintWriter(new OutputStreamWriter(zipOutputStream, Formatter.CHARSET));
        try (PrintWriter ignored = new PrintWriter(new OutputStreamWriter(OutputStream.nullOutputStream(), Formatter.CHARSET))) {

            // zipFileWriter is flushed but not closed, so the caller can still write to
            // zipOutputStream after this returns. The all-school output goes to a null stream and is discarded.
            // The range is not checked for emptiness here.
            writeOutput(findRange(), ignored, zipFileWriter);
        } finally {
            zipFileWriter.flush();
        }
    }

    private void writeOutput(
            PingRange range,
            PrintWriter allSchoolWriter,
            PrintWriter perSchoolWriter) {

        SchoolManager schoolManager =
                projectContext.getSchools();

        Platform platform = getContext()
                .getSurvey()
                .getCruise()
                .getPlatform();

        // A raw list of the database categories for the survey cruise's platform, passed to
        // PingExporter as the school types.
        List schoolTypes =
                getContext()
                        .getDatabase()
                        .getCategories()
                        .forPlatform(platform)
                        .list();

        PingExporter exporter = new PingExporter(
                schoolManager.getReferenceHolder(),
                schoolManager.getSchools(),
                schoolTypes);

        // A single call fills both writers, and the range restricts what is written.
        exporter.write(
                allSchoolWriter,
                perSchoolWriter,
                range);
    }
}
