package no.torteno.prombe.lsss.resources;

import no.torteno.tools.help.HelpResource;
import no.torteno.tools.swing.icons.IconResource;

/**
 * A name space for plugin resources, i.e. an icon and the on-line help.
 *
 */
public class ProbeResources {

	/**
	 * The on-line help.
	 */
	public static final HelpResource HELP = new HelpResource(
			"no/torteno/prombe/lsss/resources/help",
			"prombe");

	/**
	 * Loaded once, when this class is initialized; the path points into the korona resource tree.
	 */
	public static final IconResource ICON
			= IconResource.load(
					"no/torteno/prombe/korona/resources/images/icons/prombe.svg"
			);

	/**
	 * A utility class should not have a public or default constructor.
	 */
	private ProbeResources() {

	}
}
