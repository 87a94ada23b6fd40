/*
 * Holds the root topic of the plug-in's help set, loaded once when the class is first used.
 */
package no.torteno.profos.plugin.help;

import no.torteno.tools.help.HelpSet;
import no.torteno.tools.help.HelpTopic;

/**
 * The PROFOS plug-in's help.
 */
public final class ProfosHelp {

    public static final HelpTopic TOPIC = new HelpSet("no/torteno/profos/plugin/help", "profos").getRootTopic();

    private ProfosHelp() {
    }
}
