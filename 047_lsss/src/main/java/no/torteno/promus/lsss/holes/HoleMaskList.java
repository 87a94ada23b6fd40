/*
 * Value list of PingElement hole masks that keeps a reference to the HoleFinder owning it. New
 * entries are made through createEntry, which delegates to createMask, and isVariable reports
 * false.
 */
package no.torteno.promus.lsss.holes;

import no.torteno.korona.model.values.Value;
import no.torteno.korona.model.values.ValueList;
import no.torteno.promus.lsss.aspects.PingElement;
import no.torteno.tools.settings.Tag;

class HoleMaskList extends ValueList<PingElement> {

  final HoleFinder owner;

  HoleMaskList(HoleFinder aOwner,
          Tag aName,
          String aLegend,
          String aFormat) {
    super(aName, aLegend, aFormat);
    this.owner = aOwner;
  }

  /**
   * The format argument is ignored; only the tag and legend reach the PingElement.
   */
  protected PingElement createMask(Tag aTag, String aLegend, String aFormat) {
    return new PingElement(aTag, aLegend);
  }

  public boolean isVariable() {
    return false;
  }

  protected Value createEntry(Tag aTag,
          String aLegend,
          String aFormat) {
    return createMask(aTag, aLegend, aFormat);
  }
}
