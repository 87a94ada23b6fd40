package no.torteno.tools.observable;

/**
 * Told that something changed, without the new value.
 */
@FunctionalInterface
public interface Listener {

    void changed();
}
