/*
 * Exposes one shared static constant built from a resource path; never instantiated.
 */
package no.privenix.trawl.codec;

import no.torteno.tools.help.g;

public final class HelpResources {

    public static final g helpResource = new g("no/privenix/trawl/lsss/resources/help", "trawl");

    private HelpResources() {
    }
}
