/*
 * Forwards every task to a private single-thread executor whose one daemon thread, named
 * execution-context, runs them in submission order; the daemon flag lets the program exit while
 * tasks wait.
 */
package no.torteno.tools.context;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where background queries run: in order, one at a time, on a daemon thread of their own.
 */
public final class ExecutionContext implements Executor {

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "execution-context");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
