/*
 * Keeps application events in a bounded queue that is mirrored to a JSON file, and posts them one
 * by one to the event server. handle, the debounced flush and the one-minute retry all run their
 * queue work through the same serial executor. The constructor reads events left in the file on
 * start and schedules a flush if any remain. An event leaves the queue and the file only after it
 * has been sent, so a failed send keeps it for the next attempt.
 */
package no.torteno.tools.events;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import lombok.SneakyThrows;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.error.ErrorLogs;
import no.torteno.tools.files.ContentComparator;
import no.torteno.tools.net.HttpClient;
import no.torteno.tools.progress.DebouncedTask;
import no.torteno.tools.progress.TaskScheduler;

public class EventUploader implements EventHandler {

	/**
	 * Upper bound on queued events; once it is passed, the oldest events are dropped first.
	 */
	private static final int MAX_QUEUE_SIZE = 1000;

	private final Path file;

	private final SerialExecutor executor = new SerialExecutor(ThreadPools.TaskPool);

	/**
	 * The flush is bound to the same executor as handle, so sending and enqueueing run on that one
	 * executor rather than directly on the caller's thread.
	 */
	private final DebouncedTask flushTask = TaskScheduler.debounce(executor, (Runnable) this::flushQueue);

	private final Queue<Map<String, Object>> queue = new LinkedList<>();

	public EventUploader(Path file) {
		this.file = file;
		// The queue is filled here, before the object is published, so this access runs outside
		// the executor.
		if (Files.exists(this.file)) {
			loadQueue();
		}
		if (!queue.isEmpty()) {
			flushTask.listen();
		}
	}

	@Override
	public void handle(Map<String, Object> event) {
		executor.execute(() -> {
			queue.add(event);
			// Trims from the head. For example, the 1001st event removes the oldest one, leaving
			// 1000.
			while (queue.size() > MAX_QUEUE_SIZE) {
				queue.remove();
			}

			// Persist after each add so that events queued but not yet sent survive a restart.
			saveQueue();
			flushTask.listen();
		});
	}

	private void flushQueue() {
		// An IOException from any send ends this pass with the unsent event still at the head, and
		// schedules the debounced flush again after one minute.
		try {
			while (true) {
				// peek leaves the event in place, so it is removed only once sendEvent returns
				// without throwing.
				Map<String, Object> event = queue.peek();
				if (event == null) {
					break;
				}

				sendEvent(event);
				queue.remove();
				// Rewrite the file after each successful send so it never holds an event the
				// server has already received.
				saveQueue();
			}
		} catch (IOException ex) {
			// Retry in a minute
			ThreadPools.schedule(flushTask::listen, 1L, TimeUnit.MINUTES);
		}
	}

	@SneakyThrows
	private static void sendEvent(Map<String, Object> event) throws IOException {
		byte[] bytes = new ObjectMapper().writeValueAsBytes(event);
		HttpClient.send(new URL(ServerUrls.EVENT_URL), bytes);
	}

	@SuppressWarnings("unchecked")
	private void loadQueue() {
		try {
			// The JSON array is read as a list of untyped objects; Jackson turns each JSON object
			// into a map, hence the unchecked assignment. If the file cannot be read or parsed, a
			// warning is logged and the queue starts empty.
			CollectionType type = TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, Object.class);
			List<Map<String, Object>> items = new ObjectMapper().readValue(file.toFile(), type);
			queue.addAll(items);
		} catch (IOException ex) {
			ErrorLogs.Log.log(Level.WARNING, "Error loading " + file, ex);
		}
	}

	private void saveQueue() {
		try {
			// Writes the whole current queue as pretty-printed JSON. A failure is only logged, and
			// the in-memory queue stays as it is.
			byte[] bytes = new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsBytes(queue);
			ContentComparator.write(file, bytes);
		} catch (IOException ex) {
			ErrorLogs.Log.log(Level.WARNING, "Error saving " + file, ex);
		}
	}
}
