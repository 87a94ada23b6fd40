// Stand-in for the vendor's update information server: answers each application's latest version from its settings.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import tools.jackson.databind.json.JsonMapper;

/**
 * Answers GET /app/rest/info/APP on this machine with {"version":...,"downloadUrl":...}, taken from the
 * settings APP.version and APP.downloadUrl; 404 for an application the settings don't name.
 */
public final class UpdateInfoServer {

    private static final String PATH = "/app/rest/info/";

    private final HttpServer server;

    /** Starts the server on the port (0: any free port) with the given settings. */
    public UpdateInfoServer(int port, Properties settings) throws IOException {
        JsonMapper mapper = JsonMapper.builder().build();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, exchange -> {
            String app = exchange.getRequestURI().getPath().substring(PATH.length());
            String version = settings.getProperty(app + ".version");
            if (version == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            Map<String, String> info = new LinkedHashMap<>();
            info.put("version", version);
            info.put("downloadUrl", settings.getProperty(app + ".downloadUrl", ""));
            byte[] answer = mapper.writeValueAsBytes(info);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The base URL; the application's name is appended to it. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }
}
