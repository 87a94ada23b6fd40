// Stand-in for the vendor's usage event server: stores each event it is sent.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tools.jackson.core.type.TypeReference;
import tools.jackson.databind.json.JsonMapper;

import org.jspecify.annotations.Nullable;

/**
 * Takes usage events posted to /app/rest/event on this machine, one JSON object each: keeps each (and appends
 * it as a line to the file, if one is given).
 */
public final class EventServer {

    private final HttpServer server;
    private final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    /** Starts the server on the port (0: any free port); events are also appended to the file unless it is null. */
    public EventServer(int port, @Nullable Path file) throws IOException {
        JsonMapper mapper = JsonMapper.builder().build();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/rest/event", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            events.add(mapper.readValue(body, new TypeReference<Map<String, Object>>() { }));
            if (file != null) {
                Files.writeString(file, new String(body, StandardCharsets.UTF_8) + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The URL the events are posted to. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/app/rest/event";
    }

    /** The events received so far, in order. */
    public List<Map<String, Object>> events() {
        return events;
    }

    public void stop() {
        server.stop(0);
    }
}
