/*
 * Settings group for morphology rendering whose node is a SchoolGrid renderer. It holds five
 * display toggles read by MorphologyGridRenderer.getLegend. It also holds two beam-width scaling
 * factors and a maximum Sv described as inputs to the corrected volume computation. isComplete
 * returns all eight settings.
 */
package no.torteno.promus.lsss.morphology;

import java.util.Arrays;
import java.util.Collection;

import no.torteno.promus.lsss.aspects.RendererGroup;
import no.torteno.promus.lsss.aspects.Renderer;
import no.torteno.promus.lsss.aspects.Section;
import no.torteno.tools.event.ObserverList;
import no.torteno.tools.settings.BooleanSetting;
import no.torteno.tools.settings.FloatSetting;
import no.torteno.tools.settings.Range;
import no.torteno.tools.settings.Setting;
import no.torteno.tools.settings.Tag;
import no.torteno.tools.settings.Unit;

public class MorphologySettings
        extends RendererGroup {

  /**
   * On by default; adds the top wireframe box in getLegend.
   */
  public final BooleanSetting showCorrectedBox
          = new BooleanSetting(new Tag("ShowCorrectedBox", "Show corrected bounding box for multiple pings"),
                  true,
                  "");
  /**
   * On by default; adds the bottom wireframe box in getLegend.
   */
  public final BooleanSetting showUncorrectedBox
          = new BooleanSetting(new Tag("ShowUncorrectedBox", "Show uncorrected bounding box for multiple pings"),
                  true,
                  "");
  /**
   * Off by default; adds the configured surface style in getLegend.
   */
  public final BooleanSetting showSchoolSurface
          = new BooleanSetting(new Tag("ShowSchoolSurface", "Show school surface for multiple pings"),
                  false,
                  "");
  /**
   * Off by default; adds the red outline in getLegend, which shows nothing when configure got no
   * geometry.
   */
  public final BooleanSetting showSchool4DGrid
          = new BooleanSetting(new Tag("ShowSchool4DGrid", "Show school 4D grid"),
                  false,
                  "");
  /**
   * Off by default; adds the volume texture shader in getLegend.
   */
  public final BooleanSetting showSchoolTexture
          = new BooleanSetting(new Tag("ShowSchoolTexture", "Show school texture"),
                  false,
                  "");
  /**
   * Default factor 1, limited to the range 0 to 2.
   */
  public final FloatSetting horizontalBeamScaling
          = new FloatSetting(new Tag("HorizontalBeamWidthScaling"),
                  1f,
                  Unit.FACTOR,
                  "Scaling of horizontal beam width for use in corrected volume computation",
                  Range
                  .between(
                          0f,
                          2f));
  /**
   * Same default and range as the horizontal factor.
   */
  public final FloatSetting verticalBeamScaling
          = new FloatSetting(new Tag("VerticalBeamWidthScaling"),
                  1f,
                  Unit.FACTOR,
                  "Scaling of vertical beam width for use in corrected volume computation",
                  Range
                  .between(
                          0f,
                          2f));
  /**
   * Default of -30 dB with no range limit.
   */
  public final FloatSetting maxSv
          = new FloatSetting(new Tag("MaxSv", "Max Sv for schools after volume correction"),
                  -30,
                  Unit.DECIBEL,
                  "The maximal resulting average Sv for schools after volume correction");

  public MorphologySettings() {
    super(new Tag("Morphology"));

    // Only the five display toggles notify the group's observers; the scaling factors and maxSv do
    // not.
    final ObserverList observers = getObservers();
    showCorrectedBox.getListeners().add(observers);
    showUncorrectedBox.getListeners().add(observers);
    showSchoolSurface.getListeners().add(observers);
    showSchool4DGrid.getListeners().add(observers);
    showSchoolTexture.getListeners().add(observers);
  }

  @Override
  protected Collection<? extends Setting> isComplete() {
    return Arrays.asList(showCorrectedBox,
                         showUncorrectedBox,
                         showSchoolSurface,
                         showSchool4DGrid,
                         showSchoolTexture,
                         horizontalBeamScaling,
                         verticalBeamScaling,
                         maxSv);
  }

  public Renderer createRenderer() {
    // createNode delegates here, so the node for this group is always a SchoolGrid.
    return new SchoolGrid(this);
  }

  @Override
  public Section createNode() {
    return createRenderer();
  }

}
