/*
 * Keeps one SerialExecutor per key, made on first use, all sharing the given executor; a key's
 * tasks queue behind each other while each key has its own queue.
 */
package no.torteno.tools.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Runs the tasks of one key one at a time, in the order given, and the tasks of different keys side by
 * side, on threads of another executor.
 */
public class KeyedExecutor {

    private final Executor executor;
    private final Map<Object, SerialExecutor> queues = new ConcurrentHashMap<>();

    public KeyedExecutor(Executor executor) {
        this.executor = executor;
    }

    public void submit(Object key, Runnable task) {
        // computeIfAbsent makes at most one SerialExecutor per key (by equals) even when submits
        // race, so one key's tasks never run side by side.
        queues.computeIfAbsent(key, _ -> new SerialExecutor(executor)).execute(task);
    }
}
