/*
 * Outlines a buffer zone around the current survey line by drawing the line shifted by the
 * configured buffer width to each side. Both shifted strips are written through coalescing
 * builders into one path, which PathDisplayData draws. The outline follows changes to the view,
 * the survey line and the buffer width setting.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.plugin.app.SchoolPlugin;
import no.torteno.plugin.app.services.selection.SelectionHub;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.linestrip.LineStripBuilders;
import no.torteno.tools.swing.linestrip.ShiftedBufferedLineStripBuilder;

import org.jspecify.annotations.Nullable;

public final class SurveyLineBufferOverlay extends BaseMapOverlay {

  private final SelectionHub dataModel;

  public SurveyLineBufferOverlay(ModuleInfo<SchoolPlugin> info, MapModule mapModule) {
    super(info, mapModule);
    dataModel = info.plugin().services().selectionHub();
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    registry.add(createRecomputeListener(),
        List.of(getMapModule().getGeographicalAreaChangeManager(),
            dataModel.surveyLineChanges(),
            dataModel.state().settings().bufferWidth));
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData() {
    final SurveyLineBuilder builder = new SurveyLineBuilder(getMapModule(), dataModel.surveyLine());
    if (builder.isEmpty()) {
      return null;
    }
    Path2D.Float path = new Path2D.Float();
    // The buffer width scaled by pixels per meter gives the shift in pixels; a width of 50 at 0.2
    // pixels per meter gives 10.
    final double radius = dataModel.state().settings().bufferWidth.getFloatValue() * getMapModule().getPixelsPerMeter();
    final int laps = 5;
    builder.buildPath(new ShiftedBufferedLineStripBuilder(LineStripBuilders.coalescing(path), radius, laps));
    // The negative radius shifts to the opposite side, and appending to the same path keeps both
    // sides in one shape.
    builder.buildPath(new ShiftedBufferedLineStripBuilder(LineStripBuilders.coalescing(path), -radius, laps));
    return transformed(new PathDisplayData(path));
  }

}
