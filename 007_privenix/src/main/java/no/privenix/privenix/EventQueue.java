/*
 * Keeps outgoing event maps in a queue persisted to a JSON file, and delivers them to the event
 * endpoint. `handle` appends on a serial executor, trims to `MAX_PENDING`, saves, and triggers a
 * debounced flush bound to the same executor. `flush` posts events oldest first and removes and
 * saves each one after it is sent. On any failure, it schedules another flush a minute later. The
 * constructor reloads the file, so events survive restarts.
 */
package no.privenix.privenix;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.events.EventHandler;
import no.torteno.tools.net.HttpClient;
import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.progress.TaskScheduler;
import no.torteno.tools.util.JsonUtil;

import tools.jackson.databind.type.CollectionType;
import tools.jackson.databind.type.TypeFactory;

final class EventQueue implements EventHandler {
    /**
     * Cap on queued events. When a 1001st event arrives, the oldest event is dropped.
     */
    private static final int MAX_PENDING = 1000;

    private final Path file;
    private final SerialExecutor executor = new SerialExecutor(ThreadPools.TaskPool);
    private final DebouncedTask flushListener = TaskScheduler.debounce(executor, this::flush);

    private final Queue<Map<String, Object>> pending = new ArrayDeque<>();

    EventQueue(Path file) {
        this.file = file;
        // The file is loaded only if it exists. Load failures are logged and the queue starts
        // empty.
        if (Files.exists(file)) {
            load();
        }
        // Events left over from an earlier run trigger a flush at startup.
        if (!pending.isEmpty()) {
            flushListener.listen();
        }
    }

    @Override
    public void handle(Map<String, Object> event) {
        executor.execute(() -> {
            pending.add(event);
            while (pending.size() > MAX_PENDING) {
                pending.remove();
            }
            save();
            flushListener.listen();
        });
    }

    private void flush() {
        try {
            Map<String, Object> event;
            // The head event is only peeked before posting and removed after success, so an event
            // whose post fails stays first. Saving after each removal keeps the file in step with
            // the queue.
            while ((event = pending.peek()) != null) {
                post(event);
                pending.remove();
                save();
            }
        }
        catch (Exception e) {
            // Any exception ends this pass, and remaining events are retried after one minute.
            ThreadPools.schedule(flushListener::listen, 1, TimeUnit.MINUTES);
        }
    }

    private static void post(Map<String, Object> event) throws IOException {
        byte[] json = JsonUtil.JSON_MAPPER.writeValueAsBytes(event);
        HttpClient.post(URI.create(ApiUrls.EVENT_URL).toURL(), json);
    }

    private void load() {
        try {
            // The file holds a JSON list. Its elements are added as the queue's map type without a
            // per-element check.
            CollectionType type = TypeFactory.createDefaultInstance()
                    .constructCollectionType(ArrayList.class, Object.class);
            pending.addAll(JsonUtil.JSON_MAPPER.readValue(file, type));
        }
        catch (Exception e) {
            ErrorLogs.Log.log(Level.WARNING, "Error loading " + file, e);
        }
    }

    private void save() {
        try {
            JsonUtil.writeValuePrettily(file, pending);
        }
        catch (IOException e) {
            ErrorLogs.Log.log(Level.WARNING, "Error saving " + file, e);
        }
    }
}
