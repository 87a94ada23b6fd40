/*
 * Saves events to a JSON file and posts them to the event endpoint one at a time, in the order
 * they arrived. handle appends on a serial executor, trims the queue to its cap, saves the file
 * and fires the trigger, whose action sendQueued was bound to that same executor. An event is
 * removed and the file rewritten only after its POST succeeds; on an IOException sending stops and
 * the trigger is fired again a minute later. The constructor reloads events left in the file and
 * fires the trigger if there are any.
 */
package no.privenix.privenix;

import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import no.torteno.tools.Tools;
import no.torteno.tools.adm.EventHandler;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.concurrent.Threads;
import no.torteno.tools.http.Http;
import no.torteno.tools.log.Logs;
import no.torteno.tools.trigger.Trigger;
import no.torteno.tools.trigger.Triggers;
import no.torteno.tools.util.Json;

final class EventQueue implements EventHandler {

    /**
     * When the cap is passed the oldest events are dropped: with 1000 queued, adding one more
     * removes the head, so the newest 1000 are kept.
     */
    private static final int MAX_QUEUE_SIZE = 1000;

    private final Path file;
    private final SerialExecutor executor = new SerialExecutor(Threads.BACKGROUND);
    private final Trigger listener = Triggers.create(executor, this::sendQueued);
    private final Queue<Map<String, Object>> queue = new LinkedList<>();

    EventQueue(final Path file) {
        this.file = file;
        if (Files.exists(file)) {
            loadQueue();
        }
        if (!queue.isEmpty()) {
            listener.listen();
        }
    }

    @Override
    public void handle(final Map<String, Object> event) {
        executor.execute(() -> {
            queue.add(event);
            while (queue.size() > MAX_QUEUE_SIZE) {
                queue.remove();
            }
            saveQueue();
            listener.listen();
        });
    }

    private void sendQueued() {
        try {
            while (true) {
                var next = queue.peek();
                if (next == null) {
                    break;
                }

                postEvent(next);

                // Removal comes after the post, so a failed post leaves the event at the head,
                // where it is sent first on the retry.
                queue.remove();
                saveQueue();
            }
        } catch (IOException ex) {
            Threads.schedule(listener::listen, 1, TimeUnit.MINUTES);
        }
    }

    private static void postEvent(final Map<String, Object> event) throws IOException {
        var json = Json.MAPPER.writeValueAsBytes(event);
        Http.post(Tools.uri(ApiUrls.EVENT_URL), json);
    }

    private void loadQueue() {
        try {
            // Reads the file as a list of generic objects, each element being the JSON map of one
            // event. A read or parse failure is logged and the queue starts empty.
            CollectionType type = TypeFactory.defaultInstance()
                    .constructCollectionType(ArrayList.class, Object.class);
            var list = Json.MAPPER.<List<Map<String, Object>>>readValue(file.toFile(), type);
            this.queue.addAll(list);
        } catch (IOException ex) {
            Logs.LOGGER.log(Level.WARNING, "Error loading " + file, ex);
        }
    }

    private void saveQueue() {
        try {
            // A failed save is only logged; the queue in memory is kept, so its events can still
            // be sent during this run.
            Json.write(file, queue);
        } catch (IOException ex) {
            Logs.LOGGER.log(Level.WARNING, "Error saving " + file, ex);
        }
    }

}
