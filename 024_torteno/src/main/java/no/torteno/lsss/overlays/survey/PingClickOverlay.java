/*
 * Turns a mouse click on the map into a ping selection. Each recompute builds the current survey
 * line into a pixel path and keeps the SurveyLineBuilder inside the display data. pingAt can then
 * ask that builder for the ping closest to a point. PingSelectionOverlay also calls pingAt while
 * the user drags.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.plugin.app.SchoolPlugin;
import no.torteno.plugin.app.services.selection.SelectionHub;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;

import org.jspecify.annotations.Nullable;

public final class PingClickOverlay extends BaseMapOverlay {

  private final SelectionHub dataModel;

  public PingClickOverlay(ModuleInfo<SchoolPlugin> info, MapModule mapModule) {
    super(info, mapModule);
    dataModel = info.plugin().services().selectionHub();
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    registry.add(createRecomputeListener(),
        List.of(getMapModule().getGeographicalAreaChangeManager(),
            dataModel.surveyLineChanges()));
  }

  @Override
  public void onActivate() {
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    // pingAt returns null when there is no survey line display data, and that null is passed to
    // selectPing unchanged.
    final PingIndex pi = pingAt(e.getPoint());
    dataModel.selectPing(pi);
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData() {
    final SurveyLineBuilder b = new SurveyLineBuilder(getMapModule(), dataModel.surveyLine());
    if (b.isEmpty()) {
      return null;
    }

    Path2D.Float path = new Path2D.Float();
    b.buildPath(new PathLineStripBuilder(path));
    return transformed(new SurveyLineDisplayData(b, path));
  }

  public @Nullable PingIndex pingAt(Point2D point) {
    // Only this overlay's own kind of display data carries a builder; when recompute returned null
    // there is nothing to search.
    if (getUnwrappedDisplayData() instanceof SurveyLineDisplayData data) {
      return data.builder().getClosestPingIndex(point);
    }
    return null;
  }

}
