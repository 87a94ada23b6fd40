package no.torteno.tools.ui;

/** A task that cannot be cancelled, but is still run as a background process. */
@FunctionalInterface
public interface SimpleTask {

    /** Run the task. */
    void run();
}
