/*
 * Single-method callback that receives each new value of what it is attached to.
 */
package no.torteno.tools.progress;

/**
 * Receives each new value of something it listens to: a parameter, a search count, a state flag.
 */
@FunctionalInterface
public interface ProgressListener<T> {

    void listen(T value);
}
