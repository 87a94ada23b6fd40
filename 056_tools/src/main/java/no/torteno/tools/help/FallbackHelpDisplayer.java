package no.torteno.tools.help;

import no.torteno.tools.error.ErrorLogs;

/**
 * Used when no {@link HelpDisplayerService} is available; only logs a warning.
 */
public class FallbackHelpDisplayer implements HelpDisplayer {

    @Override
    public void show(HelpTopic topic) {
        // Includes the topic's "name/id" text in the log so the missing help can be located.
        ErrorLogs.Log.warning("No available help displayer. " + topic);
    }

}
