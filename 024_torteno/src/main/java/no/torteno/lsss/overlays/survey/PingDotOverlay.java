/*
 * Draws a small dot for each point of the selection hub's point layer that falls inside the
 * visible geographic rectangle. Points that the primary data set reports as selected go into one
 * path and the rest into another. The display data can then paint each group with a single fill in
 * its own colour. The dots are rebuilt when the visible area, the point data or the selection
 * changes.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import no.torteno.plugin.data.core.PolarPoint;
import no.torteno.plugin.app.SchoolPlugin;
import no.torteno.plugin.app.services.AppServices;
import no.torteno.plugin.app.services.selection.SelectionHub;
import no.torteno.plugin.entities.SurveyDataSet;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PingDotOverlay extends BaseMapOverlay {

  /**
   * Radius in pixels passed for each dot's rectangle.
   */
  private static final float RADIUS = 2;
  private final SurveyDataSet layer;
  private final SelectionHub dataModel;

  public PingDotOverlay(ModuleInfo<SchoolPlugin> info, MapModule mapModule) {
    super(info, mapModule);
    final AppServices services = info.plugin().services();
    layer = services.primaryDataSet();
    dataModel = services.selectionHub();
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    registry.add(createRecomputeListener(),
        List.of(getMapModule().getGeographicalAreaChangeManager(),
            dataModel.state().dataChanges(),
            layer.selection().changes()));
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData() {
    final Collection<PolarPoint> points = dataModel.state().pointLayer().points().values();
    if (points.isEmpty()) {
      return null;
    }
    final Set<PolarPoint> selected = layer.selection().selectedPoints();
    final GeoTransform geoTransform = getMapModule().getGeoTransform();
    final Rectangle2D geoRect = getMapModule().getGeoRect();
    // One reused buffer: geoToPix writes each pixel position into it, and the append uses that
    // position before the next point overwrites it.
    final Point2D.Float point = new Point2D.Float();
    Path2D.Float inactivePoints = new Path2D.Float();
    Path2D.Float activePoints = new Path2D.Float();
    boolean empty = true;
    for (final PolarPoint p : points) {
      final GeoPoint geoPoint = p.position();
      // Points outside the view are skipped; if every point is skipped, empty stays true and no
      // display data is produced.
      if (!geoRect.contains(geoPoint)) {
        continue;
      }
      empty = false;
      geoTransform.geoToPix(geoPoint, point);
      final Path2D.Float path;
      if (selected.contains(p)) {
        path = activePoints;
      } else {
        path = inactivePoints;
      }
      GuiUtils.appendRectangleFromCenterAndRadius(path, point, RADIUS);
    }

    if (empty) {
      return null;
    }

    return transformed(new PingDotDisplayData(inactivePoints, activePoints));
  }

}
