/*
 * Draws one arrow per primary data set entity that overlaps the view, running from the position of
 * its first ping to the position of its last, with a head at the last ping. Entities are split
 * into unselected and selected sets, and buildPath builds each set into its own path. Both calls
 * share one counter. The total picks the stroke, and a total of zero means no display data.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.BasicStroke;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.plugin.data.core.PingId;
import no.torteno.plugin.app.SchoolPlugin;
import no.torteno.plugin.entities.PingEntity;
import no.torteno.plugin.entities.SurveyDataSet;
import no.torteno.plugin.entities.components.ComponentHolder;
import no.torteno.plugin.entities.components.bounds.BoundsComponent;
import no.torteno.plugin.entities.components.position.PositionComponent;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class TrackDirectionOverlay extends BaseMapOverlay {

  private final SurveyDataSet layer;

  public TrackDirectionOverlay(ModuleInfo<SchoolPlugin> info, MapModule mapModule) {
    super(info, mapModule);
    layer = info.plugin().services().primaryDataSet();
  }

  @Override
  protected void onEnable(ListenerRegistry registry) {
    registry.add(createRecomputeListener(),
        List.of(getMapModule().getGeographicalAreaChangeManager(),
            layer.entityChanges(),
            layer.selection().changes()));
  }

  @Override
  protected @Nullable OverlayDisplayData recomputeDisplayData() {
    // Copied into a new set so that removing the selected entities leaves the data set's own
    // collection untouched.
    Set<PingEntity> all = new HashSet<>(layer.entities());
    Set<PingEntity> selected = layer.selection().selectedEntities();
    all.removeAll(selected);
    AtomicInteger count = new AtomicInteger();
    Path2D inactivePath = buildPath(all, count);
    Path2D activePath = buildPath(selected, count);

    if (count.get() == 0) {
      return null;
    }

    final BasicStroke stroke;
    // The count spans both paths, so 600 unselected plus 500 selected arrows switch to STROKE_1.
    if (count.get() < 1000) {
      stroke = GuiUtils.STROKE_2;
    } else {
      stroke = GuiUtils.STROKE_1;
    }

    TrackDirectionDisplayData data = new TrackDirectionDisplayData(inactivePath, activePath, stroke);
    return transformed(data);
  }

  private Path2D buildPath(Set<PingEntity> pings, AtomicInteger count) {
    // A capacity hint of 5 per entity matches the five path segments one arrow needs: shaft move
    // and line, plus head move and two lines.
    Path2D path2D = new Path2D.Float(Path2D.WIND_NON_ZERO, 5 * pings.size());

    final GeoTransform geoTransform = getMapModule().getGeoTransform();
    final Rectangle2D geoRect = getMapModule().getGeoRect();
    for (final PingEntity pe : pings) {
      BoundsComponent bc = pe.component(BoundsComponent.class);
      if (!bc.bounds().intersects(geoRect)) {
        continue;
      }
      final NavigableMap<PingId, ComponentHolder> pings2 = pe.track().pings();
      // A track with one ping or none has no direction, so it is neither drawn nor counted.
      if (pings2.size() <= 1) {
        continue;
      }
      final GeoPoint start = toGeoPoint(pings2.firstEntry());
      final GeoPoint end = toGeoPoint(pings2.lastEntry());
      final Point2D startPixel = geoTransform.geoToPix(start);
      final Point2D endPixel = geoTransform.geoToPix(end);
      path2D.moveTo(startPixel.getX(), startPixel.getY());
      path2D.lineTo(endPixel.getX(), endPixel.getY());
      // dx and dy point backward from the end to the start, so the head arms lean back along the
      // shaft.
      final double dx = startPixel.getX() - endPixel.getX();
      final double dy = startPixel.getY() - endPixel.getY();

      // Backward direction turned 45 degrees, for one side of the arrow head
      final double vx = dx + dy;
      final double vy = -dx + dy;

      // Both arm vectors have length sqrt 2 times the shaft, so this one length scales both.
      final double vLength = MathUtils.hypot(vx, vy);

      // This is zero when start and end map to the same pixel; then only the shaft is drawn, yet
      // the entity is still counted.
      if (vLength > 0) {
        final double pixelLength = 20;
        // Scales each arm to 20 pixels. For start (0, 0) and end (100, 0): dx = -100 and dy = 0,
        // vLength is about 141.4, and the arms end at about (85.9, 14.1) and (85.9, -14.1).
        final double d = pixelLength / vLength;
        path2D.moveTo(endPixel.getX() + vx * d, endPixel.getY() + vy * d);
        path2D.lineTo(endPixel.getX(), endPixel.getY());
        // This arm uses the backward vector turned 45 degrees the other way.
        path2D.lineTo(endPixel.getX() + (dx - dy) * d, endPixel.getY() + (dx + dy) * d);
      }

      count.incrementAndGet();
    }
    return path2D;
  }

  private static GeoPoint toGeoPoint(Map.Entry<PingId, ComponentHolder> e) {
    return e.getValue().component(PositionComponent.class).position();
  }

}
