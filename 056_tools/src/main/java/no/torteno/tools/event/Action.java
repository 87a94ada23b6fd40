package no.torteno.tools.event;

/**
 * Something to run when an event fires.
 */
@FunctionalInterface
public interface Action extends Runnable {
}
