/*
 * Marks every ping of each primary data set entity whose bounds overlap the view. Each ping's
 * pixel position is sorted into a selected or an unselected map through PathBuilders.addPoint.
 * PathBuilders.columnsPath then turns both maps into paths. Pings whose id equals the hub's active
 * ping id are also collected into a separate point path. Entity, selection, display and ping
 * changes all trigger a rebuild.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.plugin.data.core.PingId;
import no.torteno.plugin.app.SchoolPlugin;
import no.torteno.plugin.app.services.AppServices;
import no.torteno.plugin.app.services.selection.SelectionHub;
import no.torteno.plugin.app.map.paths.PathBuilders;
import no.torteno.plugin.entities.PingEntity;
import no.torteno.plugin.entities.SurveyDataSet;
import no.torteno.plugin.entities.components.bounds.BoundsComponent;
import no.torteno.plugin.entities.components.position.PositionComponent;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PingPointOverlay extends BaseMapOverlay {

  private final SurveyDataSet layer;
  private final SelectionHub dataModel;

  public PingPointOverlay(ModuleInfo<SchoolPlugin> info, MapModule mapModule) {
    super(info, mapModule);
    final AppServices services = info.plugin().services();
    layer = services.primaryDataSet();
    dataModel = services.selectionHub();
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    registry.add(createRecomputeListener(),
        List.of(getMapModule().getGeographicalAreaChangeManager(),
            layer.entityChanges(),
            layer.selection().changes(),
            layer.displayChanges(),
            dataModel.state().pingChanges()));
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData() {
    Map<Long, Point2D.Float> inactive = new HashMap<>();
    Map<Long, Point2D.Float> active = new HashMap<>();
    List<Point2D.Float> direction = new ArrayList<>();

    final GeoTransform geoTransform = getMapModule().getGeoTransform();
    final Rectangle2D geoRect = getMapModule().getGeoRect();

    // If this is null, id.equals(currentPing) is false for every ping, so the direction list stays
    // empty.
    PingId currentPing = dataModel.state().activePingId();

    boolean empty = true;

    for (PingEntity entity : layer.entities()) {
      if (!entity.component(BoundsComponent.class).bounds().intersects(geoRect)) {
        continue;
      }
      // Set as soon as one entity overlaps the view, even if its track has no pings, so empty
      // paths can still be returned.
      empty = false;

      // Selected ping ids are looked up per entity, so a ping counts as selected only within its
      // own entity's selection.
      Set<PingId> selection = layer.selection().selectedPings(entity);
      entity.track().pings().forEach((id, componentHolder) -> {
        final GeoPoint pos = componentHolder.component(PositionComponent.class).position();
        final Map<Long, Point2D.Float> target;
        if (selection.contains(id)) {
          target = active;
        } else {
          target = inactive;
        }
        // A fresh point per ping is needed because the same object may also be kept in the
        // direction list.
        final Point2D.Float pixelCoordinates = new Point2D.Float();
        geoTransform.geoToPix(pos, pixelCoordinates);
        // x is rounded to a whole pixel before it is handed to addPoint, while y keeps its
        // fraction; for x = 10.6 the value passed is 11.
        PathBuilders.addPoint(target, Math.round(pixelCoordinates.x), pixelCoordinates.y);

        if (id.equals(currentPing)) {
          direction.add(pixelCoordinates);
        }
      });
    }
    if (empty) {
      return null;
    }
    final Path2D.Float inactivePath = PathBuilders.columnsPath(inactive);
    final Path2D.Float activePath = PathBuilders.columnsPath(active);
    final Path2D.Float directionPath = PathBuilders.pointsPath(direction);
    return transformed(new PingPointDisplayData(inactivePath, activePath, directionPath));
  }

}
