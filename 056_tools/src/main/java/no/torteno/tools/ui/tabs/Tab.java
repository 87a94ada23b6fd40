/*
 * Something a tab panel can ask to close through one method.
 */
package no.torteno.tools.ui.tabs;

/**
 * A tab shown for a {@link TabPanel}.
 */
public interface Tab {

    void close();
}
