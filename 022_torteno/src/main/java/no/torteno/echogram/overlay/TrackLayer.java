/*
 * For each school in view with at least two per-ping entries, draws an arrow from the centre of
 * its first entry to the centre of its last, in the per-ping map's key order. createTarget splits
 * the store's schools into those outside and those inside the selection. It builds one arrow path
 * for each group with a shared counter and hands both paths to TrackPainter, with a thickness flag
 * derived from the total.
 */
package no.torteno.echogram.overlay;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.PerPingList;
import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.Projection;

/**
 * Paints an arrow from the first to the last center point of each visible
 * school.
 */
public final class TrackLayer extends BaseLayer {

   private final SchoolRegistry model;

   public TrackLayer(OverlayContext<ProfosPlugin> pServiceHost, MapModule parent) {
      super(pServiceHost, parent);
      model = pServiceHost.getPlugin().getProfosData().getOmniStore();

   }

   @Override
   protected void describe(DependencyEmitter emitter) {
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), model.getChangeTracker(), model.getSelection().getChangeTracker()));
   }

   @Override
   protected Painter createTarget() {
      // This set ends up holding the schools not in the selection, and its arrows become the
      // unselected path.
      Set<School> selected = new HashSet<>(model.getSchools());
      Set<School> excluded = model.getSelection().getSchools();
      selected.removeAll(excluded);

      // One counter spans both groups, so the empty check and the under-1000 thickness test both
      // use the total number of arrows.
      AtomicInteger count = new AtomicInteger();
      Path2D unselectedPath = buildTrackPath(selected, count);
      Path2D selectedPath = buildTrackPath(excluded, count);
      if (count.get() == 0) {
         return emptyTarget;
      }

      return new TrackPainter(this, unselectedPath, selectedPath, count.get() < 1000);
   }

   private Path2D buildTrackPath(Set<School> schools, AtomicInteger count) {
      // Each arrow adds five segments, two for the shaft and three for the head, so the capacity
      // is sized at five per school.
      Path2D path = new Path2D.Float(Path2D.WIND_NON_ZERO, 5 * schools.size());
      Projection ref = getView().getProjection();
      Rectangle2D vrect = getView().getVisibleBounds();
      for (School school : schools) {
         if (!school.getAspect(BoxAllPingsAspect.class).getBounds().intersects(vrect)) {
            continue;
         }
         NavigableMap<DataEntry, PerPingList> map = school.getAspects().getPerPing();
         // A single entry would make the first and last centre the same point, so such schools get
         // no arrow.
         if (map.size() <= 1) {
            continue;
         }
         Point2D a = positionOf(map.firstEntry());
         Point2D b = positionOf(map.lastEntry());
         int arrowSize = 20;

         Point2D pa = ref.toScreen(a);
         Point2D pb = ref.toScreen(b);

         path.moveTo(pa.getX(), pa.getY());
         path.lineTo(pb.getX(), pb.getY());

         // Arrow head at the last point, built from the direction rotated by 45 degrees
         double deltaX = pa.getX() - pb.getX();
         double deltaY = pa.getY() - pb.getY();
         // The delta points from the tip back toward the start. The vectors (dx + dy, dy - dx) and
         // (dx - dy, dy + dx) are the delta turned 45 degrees each way, and both have length
         // |delta| times the square root of 2. Scaling by 20 over that length therefore makes each
         // head arm 20 pixels long. Example: start (0,0) and tip (100,0) give delta (-100,0), so
         // the arms run from (85.86,14.14) and from (85.86,-14.14) to the tip.
         double diagonalX = deltaX + deltaY;
         double diagonalY = deltaY - deltaX;
         double diagonalSize = Math.hypot(diagonalX, diagonalY);
         double scaleFactor = arrowSize / diagonalSize;
         path.moveTo(pb.getX() + scaleFactor * diagonalX,
                 pb.getY() + scaleFactor * diagonalY);
         path.lineTo(pb.getX(), pb.getY());
         path.lineTo(pb.getX() + scaleFactor * (deltaX - deltaY),
                 pb.getY() + scaleFactor * (deltaY + deltaX));
         count.incrementAndGet();
      }
      return path;
   }

   private static Point2D positionOf(Map.Entry<DataEntry, PerPingList> entry) {
      return entry.getValue().findAspect(CenterPerPingAspect.class).getCenter();
   }

}
