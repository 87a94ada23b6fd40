/*
 * Sends one POST per call with fixed connect and read timeouts and returns the response body; on a
 * non-2xx status it reads the error stream into the exception message instead. The connection is
 * disconnected on every path.
 */
package no.torteno.tools.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts bytes to a server. A response other than 2xx is an IOException that gives the server's answer.
 */
public final class HttpClient {

    private static final int TIMEOUT_MS = 30_000;

    private HttpClient() {
    }

    /** Posts the body and returns the response body. */
    public static byte[] post(URL url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // getOutputStream needs doOutput set, or no body could be written.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Closing the output stream above finishes the request before the status is read.
            int status = connection.getResponseCode();
            // Integer division groups the status: 204 gives 2 and passes, 404 gives 4 and throws.
            if (status / 100 != 2) {
                InputStream error = connection.getErrorStream();
                // getErrorStream is null when there is no error body, and the message then ends at
                // the URL.
                String answer = error == null ? "" : ": " + new String(error.readAllBytes(), StandardCharsets.UTF_8);
                throw new IOException("HTTP " + status + " from " + url + answer);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Posts the body; the response body is not needed. */
    public static void send(URL url, byte[] body) throws IOException {
        post(url, body);
    }
}
