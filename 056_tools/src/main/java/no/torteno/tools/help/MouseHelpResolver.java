package no.torteno.tools.help;

import java.awt.event.MouseEvent;

/**
 * Returns a {@link HelpTopic} for the given component, where the given mouse
 * event occurred.
 */
@FunctionalInterface
public interface MouseHelpResolver {

    /**
     * May return null, in which case ContextHelp shows nothing.
     */
    HelpTopic resolve(MouseEvent mouseEvent);

}
