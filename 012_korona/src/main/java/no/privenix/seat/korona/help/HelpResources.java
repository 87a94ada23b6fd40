/*
 * Holds one shared Help instance for the seat-korona help resources; the class cannot be
 * instantiated.
 */
package no.privenix.seat.korona.help;

import no.torteno.tools.help.Help;

public final class HelpResources {

    private HelpResources() {
        super();
    }

    public static final Help help = new Help(
            "no/privenix/seat/korona/resources/help", "seat-korona");
}
