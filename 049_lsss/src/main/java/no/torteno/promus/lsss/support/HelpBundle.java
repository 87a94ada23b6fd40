package no.torteno.promus.lsss.support;

import no.torteno.tools.help.HelpResource;

/**
 * This class collects resources to support help.
 */
public final class HelpBundle {

  /**
   * The help resources of the PROMUS plugin.
   */
  public static final HelpResource help = new HelpResource("no/torteno/promus/lsss/resources/help", "promus");

  /**
   * All members are static, so no instance of this class is ever needed.
   */
  private HelpBundle() {
    // Prevent instantiation.
  }
}
