package no.privenix.trawl.lsss.resources;

import no.torteno.tools.help.k;
import no.torteno.tools.r.f.c;

/**
 * Collection of resources.
 *
 */
public class TrawlResources {
    /**
     * Icon for trawl plugin.
     */
    public final static c trawlIcon = c.a("no/privenix/trawl/lsss/resources/images/icons/trawl.svg");
    /**
     * Help set for trawl plugin.
     */
    public final static k helpSet = new k("no/privenix/trawl/lsss/resources/help", "trawl");

    /**
     * Private, so the two static fields are used without an instance.
     */
    private TrawlResources() {
        // Don't instantiate
    }
}
