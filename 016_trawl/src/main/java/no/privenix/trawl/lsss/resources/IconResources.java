/*
 * Holds one static icon from an SVG resource; instances are blocked.
 */
package no.privenix.trawl.lsss.resources;

import no.torteno.tools.s.f.c;

public class IconResources {

  public final static c trawlIcon = c.a(
      "no/privenix/trawl/lsss/resources/images/icons/trawl.svg");

  private IconResources() {
  }
}
