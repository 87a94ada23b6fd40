/*
 * Holds one shared HelpBook for the seat-korona help resources; the private constructor prevents
 * instances.
 */
package no.privenix.seat.help;

import no.torteno.tools.help.HelpBook;

public class HelpResources {
    public  final static HelpBook help
            = new HelpBook("no/privenix/seat/korona/resources/help", "seat-korona");
    
    private HelpResources() {
        /* Empty constructor */
    }
}
