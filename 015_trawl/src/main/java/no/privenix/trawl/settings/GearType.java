package no.privenix.trawl.settings;

import no.torteno.tools.param.Describable;

/**
 * Kind and position of the trawl gear.
 */
public enum GearType implements Describable {
  /**
   * The constant name, not the label, is compared with the gear column of MSD lines.
   */
  T("Single trawl"),
  ST("Double/triple trawl: Starboard"),
  PT("Double/triple trawl: Port"),
  MT("Triple trawl: Middle");

  private final String label;

  /**
   * Creates new instance.
   *
   * @param label human readable label
   */
  GearType(String label) {
    this.label = label;
  }

  @Override
  public String describe() {
    return label;
  }
}
