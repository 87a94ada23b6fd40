// Stand-in for the vendor's error report server: stores each report it is sent and answers with the report's ID.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jspecify.annotations.Nullable;

/**
 * Takes error reports posted to /app/rest/error on this machine: keeps each (and writes it to the folder, if
 * one is given) and answers {"id":"ER-n"}, n counting from 1.
 */
public final class ErrorReportServer {

    private final HttpServer server;
    private final AtomicInteger count = new AtomicInteger();
    private final List<String> reports = new CopyOnWriteArrayList<>();

    /** Starts the server on the port (0: any free port); reports are also written to the folder unless it is null. */
    public ErrorReportServer(int port, @Nullable Path folder) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/rest/error", exchange -> {
            String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String id = "ER-" + count.incrementAndGet();
            reports.add(report);
            if (folder != null) {
                Files.createDirectories(folder);
                Files.writeString(folder.resolve(id + ".txt"), report);
            }
            byte[] answer = ("{\"id\":\"" + id + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The URL the error reports are posted to. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/app/rest/error";
    }

    /** The reports received so far, in order: the report's JSON, a blank line, then the log. */
    public List<String> reports() {
        return reports;
    }
}
