/*
 * The value-taking listen drops the value and calls listen(), so a no-argument lambda serves as a
 * ProgressListener.
 */
package no.torteno.tools.progress;

/**
 * A listener that only needs to know that something happened, not the new value.
 */
@FunctionalInterface
public interface DebouncedTask extends ProgressListener<Object> {

    void listen();

    @Override
    default void listen(Object value) {
        listen();
    }
}
