/*
 * Exposes one static HelpContext built from a help resource path; the class cannot be
 * instantiated.
 */
package no.torteno.profos.resources;

import no.torteno.tools.help.HelpContext;

public class HelpResources
{

    public static final HelpContext help = new HelpContext(
            "no/torteno/profos/korona/resources/help",
            "profos-korona");

    private HelpResources()
    {
    }
}
