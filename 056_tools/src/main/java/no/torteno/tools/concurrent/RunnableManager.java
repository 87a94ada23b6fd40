/*
 * One method turns a task into the wrapped Runnable to hand to an executor instead.
 */
package no.torteno.tools.concurrent;

/**
 * Wraps tasks so that something (a {@link TaskControl}, say) manages them: counts them, skips them once cancelled.
 */
@FunctionalInterface
public interface RunnableManager {

    Runnable createManagedRunnable(Runnable task);
}
