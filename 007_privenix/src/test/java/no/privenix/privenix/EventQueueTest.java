/*
 * Checks the event handler the host builds around a JSON file. Events go to the event server on
 * StandIns.eventPort. While that server is unreachable they are kept in the file as a JSON array,
 * and a handler created later sends them. The waits take the text [ ] in the file as the sign that
 * the kept events were sent and the file emptied. A second test fills the file to a thousand
 * events and checks that adding one drops the oldest.
 */
package no.privenix.privenix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import no.torteno.tools.events.EventHandler;
import no.torteno.tools.util.JsonUtil;

import stubs.server.EventServer;

/** Usage events through the host's call: sent to the event server, kept in the file while it is down. */
class EventQueueTest {

    @BeforeAll
    static void servers() {
        StandIns.start();
    }

    /** The events the file keeps; empty while it is being written. */
    private static List<?> saved(Path file) {
        try {
            // A read that meets a half-written file fails to parse and counts as empty, so await
            // keeps polling instead of failing.
            return JsonUtil.JSON_MAPPER.readValue(Files.readString(file), List.class);
        } catch (Exception e) {
            return List.of();
        }
    }

    @Test
    void eventsAreSentAndKeptUntilTheServerTakesThem(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("events.json");
        EventServer server = new EventServer(StandIns.eventPort, null);
        EventHandler events = new AdmServiceImpl().sendToServerAppEventHandler(file);
        events.handle(Map.of("type", "info", "message", "started"));
        StandIns.await(() -> server.events().size() == 1 && Files.readString(file).contains("[ ]"));
        // With the server stopped, the next event cannot be sent and has to land in the file.
        server.stop();

        events.handle(Map.of("type", "info", "message", "while down"));
        StandIns.await(() -> saved(file).size() == 1);

        // The next start of the program sends what the file kept.
        EventServer up = new EventServer(StandIns.eventPort, null);
        try {
            // Creating the handler is enough to send what the file kept; the returned handler is
            // not used.
            new AdmServiceImpl().sendToServerAppEventHandler(file);
            StandIns.await(() -> up.events().size() == 1 && Files.readString(file).contains("[ ]"));
            assertEquals("while down", up.events().getFirst().get("message"));
        } finally {
            up.stop();
        }
    }

    @Test
    void atMostAThousandEventsAreKept(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("events.json");
        List<Map<String, Object>> kept = new ArrayList<>();
        for (int i = 0; i < 1000; i++) {
            kept.add(Map.of("n", i));
        }
        JsonUtil.writeValuePrettily(file, kept);
        // The event server is down: the new event goes in and the oldest out.
        new AdmServiceImpl().sendToServerAppEventHandler(file).handle(Map.of("n", 1000));
        List<?> saved = StandIns.await(() -> {
            List<?> s = saved(file);
            // Returning null keeps await polling until the new event with n=1000 is the last
            // entry.
            return !s.isEmpty() && ((Map<?, ?>) s.getLast()).get("n").equals(1000) ? s : null;
        });
        assertEquals(1000, saved.size());
        // 1000 old events plus 1 new minus 1 dropped leaves 1000, and since n=0 went out, the
        // oldest kept is n=1.
        assertEquals(1, ((Map<?, ?>) saved.getFirst()).get("n"));
    }
}
