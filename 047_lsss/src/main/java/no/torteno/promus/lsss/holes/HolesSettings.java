/*
 * Settings group for hole finding, off by default, whose nodes are HoleFinder instances. It holds
 * whether hole surfaces are drawn and the minimum hole size as a percentage of the school's
 * volume.
 */
package no.torteno.promus.lsss.holes;

import java.util.Collection;
import java.util.Collections;

import no.torteno.promus.lsss.aspects.Section;
import no.torteno.promus.lsss.aspects.StatefulGroup;
import no.torteno.promus.lsss.aspects.StatefulSection;
import no.torteno.tools.settings.BooleanSetting;
import no.torteno.tools.settings.FloatSetting;
import no.torteno.tools.settings.Setting;
import no.torteno.tools.settings.Tag;
import no.torteno.tools.settings.Unit;

public class HolesSettings extends StatefulGroup {

  public final BooleanSetting showSurface = new BooleanSetting(new Tag("DisplayHoleSurface", "Show surface of hole"), true, "");
  /**
   * HoleFinder keeps a hole only if its percentage is strictly above this value, so the default of
   * 1 rejects holes of 1% or less.
   */
  public final FloatSetting minHoleSize
          = new FloatSetting(new Tag("MinHoleSize"), 1, Unit.PERCENT, "Minimum size of hole wrt school");

  public HolesSettings() {
    super(new Tag("Holes"));
    // Only showSurface notifies the group's observers; changes to minHoleSize do not.
    showSurface.getListeners().add(getObservers());
  }

  @Override
  protected Collection<? extends Setting> isComplete() {
    return Collections.singletonList(showSurface);
  }

  @Override
  public boolean isEnabledByDefault() {
    return false;
  }

  public StatefulSection createFinder() {
    return new HoleFinder(this);
  }

  @Override
  public Section createNode() {
    return createFinder();
  }

}
