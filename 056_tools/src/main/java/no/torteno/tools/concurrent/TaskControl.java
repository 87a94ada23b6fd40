package no.torteno.tools.concurrent;

/**
 * Cancels a group of tasks: once cancelled, the tasks it manages that have not started do nothing.
 */
public class TaskControl extends CancelToken {

    public Runnable createManagedRunnable(Runnable task) {
        return () -> {
            if (!isCancelled()) {
                task.run();
            }
        };
    }
}
