/*
 * Exposes one static HelpSet, built from a resource path and name.
 */
package no.privenix.seat.korona.help;

import no.torteno.tools.help.HelpSet;

public class Help {
	private Help() {
		
	}
	
	public static final HelpSet help = new HelpSet("no/privenix/seat/korona/resources/help", "seat-korona");
}
