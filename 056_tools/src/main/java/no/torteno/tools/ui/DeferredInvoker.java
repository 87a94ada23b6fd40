/*
 * Coalesces work by key in a static map shared by all callers. Only the first call for an idle key
 * queues a task, and that task runs whatever work is stored when it runs. Example: calls with A
 * and then B before the task runs run only B; keys match by equals.
 */
package no.torteno.tools.ui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Queues work on the event thread, one run per key: work given for a key that is still queued
 * replaces the queued work, so only the latest runs.
 */
final class DeferredInvoker {

    private static final Map<Object, Runnable> pending = new HashMap<>();

    private DeferredInvoker() {
    }

    static void invokeLater(Object key, Runnable work) {
        boolean queued;
        synchronized (pending) {
            queued = pending.put(key, work) != null;
        }
        if (!queued) {
            SwingUtilities.invokeLater(() -> {
                Runnable latest;
                synchronized (pending) {
                    // Removing under the lock frees the key, so a call that arrives while latest
                    // runs queues a fresh task.
                    latest = pending.remove(key);
                }
                latest.run();
            });
        }
    }
}
