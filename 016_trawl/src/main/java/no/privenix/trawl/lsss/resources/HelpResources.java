/*
 * Holds one static help object; the private constructor blocks instances.
 */
package no.privenix.trawl.lsss.resources;

import no.torteno.tools.help.g;

public class HelpResources {
  public final static g help = new g(
      "no/privenix/trawl/lsss/resources/help", "trawl");

  private HelpResources() {
  }
}
