/*
 * Plays a run of frames by pairing a background producer with paced display on the Swing event
 * thread. run walks the data set from the start entry in one direction and queues each ping pair
 * for loading on a serial executor. Each load task moves one loaded pair to the ready queue and
 * asks the event thread to drain it. drain shows ready frames one at a time, waiting on a one-shot
 * timer until the playback clock says the frame is due. A final executor task marks the run
 * finished, so drain can stop the view once the ready queue empties.
 */
package no.torteno.playback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.Direction;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.PingPair;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.timing.PlaybackClock;

import org.jspecify.annotations.Nullable;

/**
 * Worker that loads frames in the background and shows them in {@link PlaybackPanel}
 */
final class RenderScheduler implements Runnable {

	/**
	 * Component to which to forward events
	 */
	private final PlaybackPanel view;
	/**
	 * The cancellation condition
	 */
	private final CancelToken cancel = new CancelToken();
	private final PingCache frameSource;
	private final DataFileSet stepper;
	private final PlaybackClock throttle = new PlaybackClock();
	private final Direction direction;
	/**
	 * Both queues hold five pairs, and a full queue blocks put, so the producer and the load tasks
	 * stay only a few frames ahead of display.
	 */
	private final BlockingQueue<PingPair> pendingQueue = new java.util.concurrent.ArrayBlockingQueue<>(5);
	private final BlockingQueue<PingPair> readyQueue = new java.util.concurrent.ArrayBlockingQueue<>(5);
	private final Executor executor = new SerialExecutor(ThreadPools.TaskPool);
	private boolean finished;
	private boolean ready = true;
	private boolean done;
	private final javax.swing.Timer timer = new javax.swing.Timer(0, e -> drain());
	private @Nullable DataEntry cursor;

	/**
	 * Constructor
	 *
	 * @param view The component to which the frames are to be interactively shown
	 */
	RenderScheduler(PlaybackPanel view, Direction direction, DataEntry cursor) {
		this.view = view;
		frameSource = view.getModel().getScene();
		stepper = frameSource.getDataSet();
		this.direction = direction;
		this.cursor = cursor;
		timer.setRepeats(false);
	}

	/**
	 * Stops this task and drops the frames it holds, before a new play request
	 */
	void reset() {
		cancel.cancel();
		// Clearing frees room in the queues, so a thread blocked in put can continue and then see
		// the cancellation.
		pendingQueue.clear();
		readyQueue.clear();
	}

	@Override
	public void run() {
		Runnable readLayers = () -> {
			PingPair frame = pendingQueue.poll();
			if (frame == null) {
				return;
			}
			frame.loadFrames();
			put(readyQueue, frame);
			scheduleDrain();
		};

		while (!cancel.isCancelled() && cursor != null) {
			PingPair frame = frameSource.getPingPair(cursor);
			put(pendingQueue, frame);
			executor.execute(readLayers);
			cursor = stepper.neighbor(cursor, direction);
		}

		executor.execute(() -> {
			finished = true;
			scheduleDrain();
		});
	}

	private static <T> void put(BlockingQueue<T> queue, T item) {
		try {
			queue.put(item);
		} catch (InterruptedException e) {
			// An interrupt drops the item and restores the thread's interrupt flag.
			Thread.currentThread().interrupt();
		}
	}

	private void scheduleDrain() {
		javax.swing.SwingUtilities.invokeLater(this::drain);
	}

	private void drain() {
		// ready is false while a shown frame's follow-up is pending, and a running timer means a
		// later drain is already scheduled.
		if (done || !ready || timer.isRunning() || cancel.isCancelled()) {
			return;
		}
		if (readyQueue.isEmpty()) {
			if (finished) {
				done = true;
				view.stop();
			}
			return;
		}
		PingPair frame = readyQueue.peek();
		long time = frame.getPrimary().getTimestamp();
		if (direction == Direction.BACKWARD) {
			// Negating keeps the times increasing when playing backward, since earlier pings come
			// next.
			time = -time;
		}
		int delay = (int) throttle.delayFor(time, view.getSpeed(), false);
		if (delay > 0) {
			// Wait at most 500 ms before checking again
			int capped = Math.min(delay, 500);
			timer.setInitialDelay(capped);
			timer.start();
		} else {
			throttle.advance(time);
			readyQueue.remove();

			PlaybackModel model = view.getModel();
			model.setCurrentLayer(frame);

			// The next frame waits for one more trip through the event queue, so two frames are
			// never shown within the same event.
			ready = false;
			javax.swing.SwingUtilities.invokeLater(() -> {
				ready = true;
				drain();
			});
		}
	}
}
