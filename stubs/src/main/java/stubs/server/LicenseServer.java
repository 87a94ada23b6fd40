// Stand-in for the vendor's licence server: an HTTP server on this machine that refuses every licence request.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers every request, whatever its path (validate, access, server-time, licence files ...), with a refusal:
 * HTTP 403 and the reason as plain text. No request, key or setting makes it answer otherwise.
 * <p>
 * Point a client at it with its URL property, for the tool library
 * {@code -Dno.torteno.tools.license.url=http://localhost:PORT/rest/license}.
 */
public final class LicenseServer implements AutoCloseable {

    /** The path of the licence calls in {@link #url()}. */
    public static final String PATH = "/rest/license";

    /** The reason every refusal gives. */
    public static final String REFUSAL = "Not licensed: this licence server refuses every request";

    private final HttpServer server;
    private final List<String> requestedPaths;

    private LicenseServer(HttpServer server, List<String> requestedPaths) {
        this.server = server;
        this.requestedPaths = requestedPaths;
    }

    /**
     * Starts a server on the loopback address.
     *
     * @param port the port, or 0 for any free one
     */
    public static LicenseServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        List<String> requestedPaths = new CopyOnWriteArrayList<>();
        server.createContext("/", exchange -> {
            requestedPaths.add(exchange.getRequestURI().getPath());
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new LicenseServer(server, requestedPaths);
    }

    /** The base URL of the licence calls, e.g. {@code http://127.0.0.1:PORT/rest/license}. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
    }

    /** The paths of the requests refused so far, in the order they came. */
    public List<String> requestedPaths() {
        return requestedPaths;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
