/*
 * Exposes one shared static constant created from an SVG resource path; never instantiated.
 */
package no.privenix.trawl.codec;

public final class IconResources {

    public static final no.torteno.tools.p.f.c trawlIcon = no.torteno.tools.p.f.c.a("no/privenix/trawl/lsss/resources/images/icons/trawl.svg");

    private IconResources() {
    }

}
