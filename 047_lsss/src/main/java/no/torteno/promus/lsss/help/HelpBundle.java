/*
 * Exposes one shared, static help set built from the promus help resource path.
 */
package no.torteno.promus.lsss.help;

import no.torteno.tools.help.HelpSet;

public class HelpBundle {
    private HelpBundle() { }

    public static final HelpSet help = new HelpSet("no/torteno/promus/lsss/resources/help", "promus");
}
