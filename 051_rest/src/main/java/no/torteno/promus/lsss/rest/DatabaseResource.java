/*
 * Exposes three POST/GET endpoints under tmp/ that act on the Promus plugin's engine and LSSS
 * database: a zipped database report download, a database store, and a regrow of every school in
 * the school map. Each request works on the application and engine reached through the plugin
 * passed in at construction. The report endpoint runs its query during the request but writes the
 * export only while the response body is streamed.
 */
package no.torteno.promus.lsss.rest;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.StreamingOutput;

import java.io.OutputStream;
import java.util.Collection;
import java.util.zip.ZipOutputStream;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.database.reports.DatabaseReportQuery;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.server.api.rest.resources.RestResource;
import no.torteno.lsss.server.util.ServerSupport;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.report.ReportDatabase;
import no.torteno.promus.lsss.engine.database.report.ReportTable;
import no.torteno.promus.lsss.model.schools.School;
import no.torteno.promus.lsss.model.schools.SchoolMap;
import no.torteno.tools.Casts;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.io.ZipUtils;
import no.torteno.tools.progress.ProgressCounter;

public final class DatabaseResource extends RestResource {

    private final PromusPlugin app;

    /**
     * Package-private, so instances are made within this package, such as by the resource factory.
     */
    DatabaseResource(PromusPlugin app) {
        this.app = app;
    }

    @GET
    @Path("tmp/database-report")
    public Response downloadDatabaseReport() {

        LsssApplication lsss = app.getApplication();
        Survey survey = ServerSupport.getSurvey(lsss);
        DatabaseReportQuery q = new DatabaseReportQuery(lsss);
        // Upper date limit far in the future, so that all data is included
        q.setMaxDate(99991231);
        // Pending session changes are flushed first so the report query sees them.
        lsss.getDatabaseManager().getSession().flush();

        var database = Casts.cast(q.execute(), ReportDatabase.class);
        // Every row of every report table is marked selected before the response is built.
        database.getTables().stream().flatMap(ReportTable::streamRows).forEach(row -> row.setSelected(true));

        return Response.ok(
                (StreamingOutput) (OutputStream output) -> {
                    String fileName = "PromusDatabaseReport";
                    ServerSupport.withTempDirectory(fileName, path -> {
                        // Closing the zip stream finishes the archive on the response output.
                        try (ZipOutputStream zipOutput = new ZipOutputStream(output)) {
                            database.export(survey, path, new ProgressCounter("", 100), new CancelToken());
                            // The export goes to a temporary directory, then every file except
                            // those named with the scratch_ prefix is zipped with no path prefix.
                            ZipUtils.zip("", zipOutput, path, new CancelToken(), entry -> !entry.getName().startsWith("scratch_"));
                        }
                    });
                },
                "application/zip"
        ).header("Content-Disposition", "attachment; filename=\"" + "PromusDatabaseReport.zip" + "\"").build();

    }

    @POST
    @Path("tmp/database-store")
    @Consumes(MediaType.APPLICATION_JSON)
    public void storeDatabase() {
        // A void method means a successful call returns 204 No Content.
        app.getEngine().getDatabase().store();
    }

    @POST
    @Path("tmp/regrow-schools")
    @Consumes(MediaType.APPLICATION_JSON)
    public void regrowSchools() {
        SchoolMap schoolMap = app.getEngine().getSchoolMap();

        // Each school regrows with the map's shared growth context and its own restore setting,
        // then has its changed flag cleared.
        for (School school : (Collection<School>) (Collection) schoolMap.getSchools()) {
            boolean restore = school.getParameters().regrow.isRestore();
            school.regrow(schoolMap.getGrowthContext(), restore);
            school.setChanged(false);
        }
        // All schools are passed to updateSchools once, after the loop.
        schoolMap.updateSchools(schoolMap.getSchools());
    }

}
