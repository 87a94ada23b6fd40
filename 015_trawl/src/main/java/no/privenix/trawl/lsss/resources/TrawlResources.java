package no.privenix.trawl.lsss.resources;

import no.torteno.tools.help.HelpSet;
import no.torteno.tools.ui.svg.SvgIcon;

/**
 * Collection of resources.
 *
 */
public class TrawlResources {
    /**
     * Icon for trawl plugin.
     */
    public final static SvgIcon trawlIcon = SvgIcon.load("no/privenix/trawl/lsss/resources/images/icons/trawl.svg");
    /**
     * Help set for trawl plugin.
     */
    public final static HelpSet helpSet = new HelpSet("no/privenix/trawl/lsss/resources/help", "trawl");

    /**
     * Private, so the two static fields are used without an instance.
     */
    private TrawlResources() {
        // Don't instantiate
    }
}
