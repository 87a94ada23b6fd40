package no.privenix.seat.korona.help;

import no.torteno.tools.help.g;

public class Help {
	/**
	 * Private constructor; only the static help field is used.
	 */
	private Help() {
		
	}
	
	/**
	 * Built once when the class loads.
	 */
	public static final g help = new g("no/privenix/seat/korona/resources/help", "seat-korona");
}
