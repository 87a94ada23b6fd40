package no.torteno.prombe.lsss.help;

import no.torteno.tools.help.HelpSet;

/**
 * PROMBE help system.
 */
public final class PromBeHelp {
	
    /**
     * The main help system of PROMBE.
     */
    public static final HelpSet HELP = new HelpSet("no/torteno/prombe/lsss/resources/help", "prombe");

    /**
     * Holds only constants, so it is never instantiated.
     */
    private PromBeHelp() {
    	// No operation.
    }
    
}
