/*
 * Exposes one static help module built from a resource folder; the class cannot be instantiated.
 */
package no.torteno.promus.resources;

import no.torteno.tools.help.HelpModule;

/**
 * Provided help modules
 */
public final class HelpResources {

    public static final HelpModule help = new HelpModule(
            "no/torteno/promus/korona/resources/help",
            "promus-korona");

    private HelpResources() {
    }
}
