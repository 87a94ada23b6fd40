/*
 * Starts the example's REST server once for all tests and posts an empty body to a plug-in id's
 * select-all-schools path. The server and the profos plug-in's school registry are shared static
 * state: start sets them up and both tests read them. One test checks that refusals leave the
 * selection empty. The other checks that a JSON post selects every school.
 */
package no.torteno.schools.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.Set;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.server.RestServer;
import no.torteno.profos.plugin.ProfosFeatureService;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.school.SchoolRegistry;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.RestExample;

/**
 * POST tmp/select-all-schools through the example's server on 127.0.0.1, with the profos plug-in created as the
 * example does: behind its feature check (as ProfosFeatureService.createPlugin does once the check has passed).
 */
class SelectAllSchoolsResourceTest {

    private static RestServer server;
    private static SchoolRegistry omni;

    @BeforeAll
    static void start() throws Exception {
        LsssContext context = RestExample.createContext();
        // The profos plug-in is taken as the first plug-in of the example context, and its omni
        // store is the registry the resource selects in.
        omni = ((ProfosPlugin) context.getPlugins().getFirst()).getProfosData().getOmniStore();
        // Port 0 binds a free port, and post reads it back for each request.
        server = RestExample.start(0, Path.of("stubs/data/web"), context);
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    /**
     * Returns only the status code; the response body is discarded.
     */
    private static int post(String id, String contentType) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(
                        URI.create("http://127.0.0.1:" + server.getPort() + "/rest/" + id + "/tmp/select-all-schools"))
                .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.noBody()).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void onlyJsonToTheProfosPluginIsAccepted() throws Exception {
        // The registry is shared and the test order is not fixed, so a selection left by the other
        // test is cleared first.
        omni.getSelection().clear();
        assertEquals(415, post(ProfosFeatureService.profosKey.getName(), "text/plain"));
        // An id with no such plug-in gives 404 even with the accepted content type.
        assertEquals(404, post("Trawl", "application/json"));
        assertTrue(omni.getSelection().getSchools().isEmpty());
    }

    @Test
    void selectsAllSchoolsOfThePlugin() throws Exception {
        assertEquals(204, post(ProfosFeatureService.profosKey.getName(), "application/json"));
        assertEquals(3, omni.getSchools().size());
        assertEquals(Set.copyOf(omni.getSchools()), omni.getSelection().getSchools());
    }
}
