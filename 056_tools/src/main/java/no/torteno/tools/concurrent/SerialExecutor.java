/*
 * execute appends to a queue and, when no drain is active, hands one runAll to the wrapped
 * executor; runAll polls and runs tasks until the queue is empty, with queue and flag guarded by
 * this object's monitor.
 */
package no.torteno.tools.concurrent;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.logging.Level;

import no.torteno.tools.error.ErrorLogs;

/**
 * Runs its tasks one at a time, in the order given, on threads of another executor.
 */
public class SerialExecutor implements Executor {

    private final Executor executor;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean running;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(task);
        if (!running) {
            running = true;
            executor.execute(this::runAll);
        }
    }

    private void runAll() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // Polling and clearing running share one lock, so a task added just as the queue
                // empties starts a new drain rather than being left waiting.
                task = tasks.poll();
                if (task == null) {
                    running = false;
                    return;
                }
            }
            try {
                task.run();
            } catch (RuntimeException e) {
                // A failed task is logged; the tasks after it still run.
                ErrorLogs.Log.log(Level.WARNING, "Task failed", e);
            }
        }
    }
}
