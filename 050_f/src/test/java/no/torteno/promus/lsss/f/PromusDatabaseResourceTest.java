/*
 * Starts the host's REST server on a free port with the promus plug-in and its resource service,
 * then calls the plug-in's resource over HTTP. The first test builds its own context and database
 * with one stored survey and scatter record. It fetches the database report as a zip and checks
 * that a non-JSON post is refused. The other two tests use an example session with a grown school
 * and check that store and regrow posts return 204 and change the database or the school.
 */
package no.torteno.promus.lsss.f;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.server.RestServer;
import no.torteno.promus.lsss.PromusFeature;
import no.torteno.promus.lsss.engine.database.tables.PromusDatabase;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3DPK;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.db.Database;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusDatabaseExample;
import stubs.PromusPluginExample;

/**
 * The promus plug-in's REST resource on the host's REST server (127.0.0.1, a free port). The plug-in is created as
 * PromusFeature.createPlugin does once the host's feature check (feature 10, not licensed here) has passed.
 */
class PromusDatabaseResourceTest {
    /**
     * These values make up the scatter record's key in storeScatter and are used nowhere else.
     */
    private static final short NATION = 58;
    private static final short PLATFORM = 4174;
    private static final int SURVEY = 2026001;
    private static final int DATE = 20261214;
    private static final int TIME = 12000000;
    private static final short PELAGIC = 1;

    @Test
    void zipsTheReportsAndRefusesPostsNotInJson(@TempDir Path dir) throws Exception {
        // Report output goes to a directory under the temp dir, so the report is written inside
        // it.
        SettingsStore store = new SettingsStore();
        store.put(DirectoryKey.REPORT_OUTPUT.name(), Optional.of(dir.resolve("reports").toString()));
        // Runnable::run makes the project run what it is given on the calling thread.
        LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), store,
                new UserRights(Set.of()));
        // The database closes when this try ends, after the inner finally has stopped the server.
        try (Database db = CoreDatabase.open(Files.createDirectories(dir.resolve("db")), PromusDatabase.tableClasses)) {
            context.setDatabase(db);
            // The survey that storeScatter saved becomes the model's survey before the plug-in is
            // added.
            context.getModel().getDatabaseModel().surveyProperty.setValue(storeScatter(db));
            context.addPlugin(new PromusFeature().createPlugin(context));
            // Port 0 lets the system pick a free port, and getPort reads back the port that was
            // bound.
            RestServer server = new RestServer(0, context, List.of(new PromusResourceService()));
            try {
                String base = "http://127.0.0.1:" + server.getPort() + "/rest/" + PromusFeature.featureName.getName();
                HttpClient client = HttpClient.newHttpClient();
                // The report is read whole as bytes, so the zip can be scanned in memory.
                HttpResponse<byte[]> report = client.send(
                        HttpRequest.newBuilder(URI.create(base + "/tmp/database-report")).GET().build(),
                        HttpResponse.BodyHandlers.ofByteArray());
                assertEquals(200, report.statusCode());
                assertEquals("application/zip", report.headers().firstValue("Content-Type").orElseThrow());
                List<String> names = new ArrayList<>();
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(report.body()))) {
                    for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                        names.add(entry.getName());
                    }
                }
                // allMatch is true on an empty list, so an empty zip is ruled out first.
                assertFalse(names.isEmpty());
                assertTrue(names.stream().allMatch(name -> name.startsWith("promus/Promus")), names::toString);

                // A post declared as plain text, with no body, must be refused; 415 is Unsupported
                // Media Type.
                HttpResponse<Void> plainTextStore = client.send(HttpRequest.newBuilder(URI.create(base + "/tmp/database-store"))
                        .header("Content-Type", "text/plain").POST(HttpRequest.BodyPublishers.noBody()).build(),
                        HttpResponse.BodyHandlers.discarding());
                assertEquals(415, plainTextStore.statusCode());
            } finally {
                // The server is stopped in finally, so a failed assertion does not leave it
                // holding its port.
                server.stop();
            }
        }
    }

    @Test
    void storesTheGrownSchoolsOnAPostInJson(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = grownSession(dir);
        // No observation exists before the store post, so a count above zero afterwards shows that
        // the store wrote rows.
        assertEquals(0, observations(session));
        PromusPluginExample.Served served = PromusPluginExample.rest(session);
        assertEquals(204, served.store());
        assertTrue(observations(session) > 0);
    }

    @Test
    void regrowsEachSchoolWithItsOwnParametersOnAPostInJson(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = grownSession(dir);
        School school = session.engine().getSchools().getSchools().getFirst();
        assertEquals(3, school.getDataSet().getPingCount());
        // The school's own grow parameters now keep it to the seed's neighbourhood: its regrow has fewer pings.
        school.getGrowParameters().maxPingsFromSeed.setInt(0);
        // regrow posts in JSON and returns the status code. The same school object is read again
        // afterwards, so the regrow changes it in place.
        assertEquals(204, PromusPluginExample.rest(session).regrow());
        assertTrue(school.getDataSet().getPingCount() < 3);
    }

    /** The promus plug-in in the host (behind its feature check, as the example begins) with a school grown. */
    private static PromusPluginExample.Session grownSession(Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.growSeed(session);
        return session;
    }

    /**
     * count(*) in HQL yields a Long, and the query runs through the database's session runner.
     */
    private static long observations(PromusPluginExample.Session session) {
        return session.context().getDatabase().getSessionRunner().query(s -> (Long) s
                .createQuery("select count(*) from " + Observation.class.getName()).uniqueResult());
    }

    /** A survey with one observation, its 3D scatter record and the record's data in the host's database. */
    private static Survey storeScatter(Database db) {
        Survey survey = PromusDatabaseExample.storeSurvey(db);
        // Both rows are saved in one session run: the scatter interval at TIME, and the record
        // holding the value 250.
        db.getSessionRunner().run(session -> {
            session.save(PromusDatabaseExample.scatterInterval(session, TIME));
            session.save(new ScatterData3D(new ScatterData3DPK(NATION, PLATFORM, SURVEY, 1, PELAGIC, DATE, TIME,
                    90000, 12, 0, 0, 3), 250f));
        });
        return survey;
    }
}
