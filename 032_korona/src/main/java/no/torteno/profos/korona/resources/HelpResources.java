package no.torteno.profos.korona.resources;

import no.torteno.tools.help.HelpBundle;

/**
 * Central place for all resources attached to this module.
 */
public final class HelpResources {

    private HelpResources() {
    }

    /**
     * Built once when the class loads; every caller shares this bundle.
     */
    public static final HelpBundle help = new HelpBundle("no/torteno/profos/korona/resources/help", "profos-korona");

}
