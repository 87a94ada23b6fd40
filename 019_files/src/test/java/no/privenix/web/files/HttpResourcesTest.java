/*
 * Starts one server for the whole class and sends plain GETs to it. A file under /files and a
 * class path resource under /web must both come back with type, length and Last-Modified. Asking
 * again with that date must give 304, and a missing resource must give 404.
 */
package no.privenix.web.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import no.torteno.lsss.server.RestServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.RestExample;

/** Static files and class path resources through the example's server on 127.0.0.1. */
class HttpResourcesTest {

    /**
     * One client is reused for every request.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static RestServer server;

    @BeforeAll
    static void start() {
        // The URLs use server.getPort(), so the port is read back after the start rather than
        // fixed. The data path is relative to the working directory.
        server = RestExample.start(0, Path.of("stubs/data/web"));
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    private static HttpResponse<String> get(String path, String ifModifiedSince) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getPort() + path));
        // A null date sends a plain GET; otherwise the request is conditional.
        if (ifModifiedSince != null) {
            request.header("If-Modified-Since", ifModifiedSince);
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void fileAndResourceAreServedUntilModifiedSince() throws Exception {
        String page = Files.readString(Path.of("stubs/data/web/index.html"));
        for (String[] served : new String[][] {{"/files/index.html", "text/html"}, {"/web/app.js", "text/javascript"}}) {
            HttpResponse<String> response = get(served[0], null);
            assertEquals(200, response.statusCode());
            assertEquals(served[1], response.headers().firstValue("Content-Type").orElseThrow());
            // Compares the body's char count with Content-Length, which counts bytes, so the check
            // holds only for single-byte text.
            assertEquals(response.body().length(),
                    Integer.parseInt(response.headers().firstValue("Content-Length").orElseThrow()));
            String lastModified = response.headers().firstValue("Last-Modified").orElseThrow();

            // Sending back the exact Last-Modified value must give 304 with an empty body.
            HttpResponse<String> again = get(served[0], lastModified);
            assertEquals(304, again.statusCode());
            assertTrue(again.body().isEmpty());
        }
        // The /files body must equal the file read straight from disk.
        assertEquals(page, get("/files/index.html", null).body());
    }

    @Test
    void nameNotOnClassPathIsNotFound() throws Exception {
        assertEquals(404, get("/web/missing.js", null).statusCode());
    }
}
