package no.torteno.tools.help;

/**
 * Knows how to display/show a specific help system.
 */
public interface HelpDisplayer {

    void show(HelpTopic helpTopic);

    /**
     * Does nothing by default.
     */
    default void close() {
    }

}
