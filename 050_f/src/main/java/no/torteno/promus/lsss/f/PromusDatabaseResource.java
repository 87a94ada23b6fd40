/*
 * Exposes HTTP endpoints for one PromusPlugin instance: a GET that builds every Promus database
 * report and streams it back as a zip, and two POSTs that act on the plugin engine. The zip is
 * produced lazily, when the response body is written, not when the method returns. Regrowing
 * schools changes each school in place and then pushes the whole list back to the registry in a
 * single update.
 */
package no.torteno.promus.lsss.f;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.util.zip.ZipOutputStream;

import no.torteno.lsss.database.reports.ReportEngine;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;
import no.torteno.lsss.server.util.LsssServerUtils;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.promusreports.PromusReports;
import no.torteno.promus.lsss.engine.database.promusreports.ReportBase;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.files.FileUtils;
import no.torteno.tools.swing.TaskProgress;

public final class PromusDatabaseResource extends PluginResource {

    private final PromusPlugin plugin;

    PromusDatabaseResource(final PromusPlugin plugin) {
        this.plugin = plugin;
    }

    @GET
    @Path("tmp/database-report")
    public Response databaseReport() {
        final var lsss = plugin.getLSSS();
        final var survey = LsssServerUtils.getSurvey(lsss);
        final var report = new ReportEngine(lsss);
        // Effectively no end date
        report.setStopDate(99_991231);
        // Blocks until the database connection has finished its pending work, so the reports below
        // do not read half-written data.
        lsss.getDatabaseManager().getDatabaseConnection().waitUntilFinished();

        final var reportManager = Utils.getFirstOrThrow(report.getPluginReportManagers(), PromusReports.class);
        // Turns on every section of every report, so the archive holds all of them whatever
        // sections were enabled before.
        reportManager.getReports()
                .stream()
                .flatMap(ReportBase::sections)
                .forEach(step -> step.setEnabled(true));

        // Reports are written into a temporary folder and then zipped straight into the HTTP
        // response stream.
        final StreamingOutput output = outputStream -> LsssServerUtils.withTmpDir("PromusDatabaseReport", folder -> {
            // Closing the ZipOutputStream writes the archive's central directory and also closes
            // the response stream.
            try (final var zip = new ZipOutputStream(outputStream)) {
                reportManager.writeReports(survey, folder, new TaskProgress("", 100), new AsyncHandle());
                // Scratch files are left out of the archive
                FileUtils.zip("", zip, folder, new AsyncHandle(), fileInfo -> !fileInfo.getFileName().startsWith("scratch_"));
            }
        });

        return Response.ok(output, "application/zip")
                .header("Content-Disposition", "attachment; filename=\"PromusDatabaseReport.zip\"")
                .build();
    }

    @POST
    @Path("tmp/database-store")
    @Consumes("application/json")
    public void storeDatabase() {
        plugin.getEngine().getPingRangeController().store();
    }

    @POST
    @Path("tmp/regrow-schools")
    @Consumes("application/json")
    public void regrowSchools() {
        final var registry = plugin.getEngine().getSchools();
        for (final var school : registry.getSchools()) {
            // Each school is regrown with its own extended-parameter setting.
            final boolean flag = school.getGrowParameters().extendedParameterSet.getValue();
            school.regrow(registry.getContext(), flag);
            // The school is marked unchanged after regrowing, before the registry is updated once
            // for all schools below.
            school.setChanged(false);
        }
        registry.update(registry.getSchools());
    }

}
