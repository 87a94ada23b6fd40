/*
 * Marks each cached ping of the playback scene with a small ring at its projected position.
 * createTarget collects every data entry that the omni store's selection links to any school. It
 * then splits the visible pings into a selected and an unselected ring path for RingPainter. The
 * target is rebuilt on view changes, active layer changes and selection changes.
 */
package no.torteno.echogram.overlay;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.school.SchoolRegistry;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.ui.GraphicsUtil;

/**
 * Paints a ring at the position of each visible ping, highlighting the
 * selected pings.
 */
public final class RingTargetLayer extends BaseLayer {

   private static final float RING_WIDTH = 2;

   private final SchoolRegistry model;
   private final ProfosDataIndex dataSource;

   public RingTargetLayer(OverlayContext<ProfosPlugin> pServiceHost, MapModule parent) {
      super(pServiceHost, parent);
      ProfosSession session = pServiceHost.getPlugin().getProfosData();
      model = session.getOmniStore();
      dataSource = session.getDataIndex();

   }

   @Override
   protected void describe(DependencyEmitter emitter) {
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), dataSource.getPlayback().getActiveLayerChanges(), model.getSelection().getChangeTracker()));
   }

   @Override
   protected Painter createTarget() {
      // Takes the values of the scene cache's map view, so only pings currently held in that cache
      // get a ring.
      Collection<Ping> pings = dataSource.getPlayback().getScene().getCache().asMap().values();
      if (pings.isEmpty()) {
         return emptyTarget;
      }
      // Flattening the per-school sets merges entries that several schools share, so each entry
      // appears once.
      Set<DataEntry> selected = model.getSelection().getTeachersBySchool().values().stream().flatMap(Set::stream)
              .collect(Collectors.toSet());
      Projection ref = getView().getProjection();
      Rectangle2D vrect = getView().getVisibleBounds();

      Point2D.Float pt = new Point2D.Float();
      Path2D.Float unselectedPath = new Path2D.Float();
      Path2D.Float selectedPath = new Path2D.Float();

      // Stays true when no ping passes the test below; the empty target is then returned even
      // though the cache was not empty.
      boolean empty = true;
      for (Ping ping : pings) {
         GeoPoint refPoint = ping.getPosition().getPosition();
         // Only the ping's position is tested, so a ring centred just outside the view is skipped
         // even if its edge would show. A ping without a position has no ring.
         if (refPoint == null || !vrect.contains(refPoint.toPoint2D())) {
            continue;
         }
         empty = false;

         // The single point object is overwritten for every ping, and each projection is appended
         // to its path before the next one replaces it.
         ref.projectInto(refPoint, pt);
         // A ping counts as selected when its entry belongs to any school's selection, whichever
         // school that is.
         final Path2D.Float path = selected.contains(ping.getEntry()) ? selectedPath : unselectedPath;
         GraphicsUtil.appendRing(path, pt, RING_WIDTH);
      }
      if (empty) {
         return emptyTarget;
      }

      return new RingPainter(this, unselectedPath, selectedPath);
   }

}
