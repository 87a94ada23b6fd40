package no.torteno.promus.lsss.support;

import no.torteno.tools.help.HelpSet;

/**
 * This class collects resources to support help.
 */
public final class HelpBundle {

  /**
   * The help resources of the PROMUS plugin.
   */
  public static final HelpSet help = new HelpSet("no/torteno/promus/lsss/resources/help", "promus");

  /**
   * All members are static, so no instance of this class is ever needed.
   */
  private HelpBundle() {
    // Prevent instantiation.
  }
}
