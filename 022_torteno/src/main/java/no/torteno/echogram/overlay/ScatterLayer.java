/*
 * Plots the per-ping centre of every school whose box meets the visible bounds, split into
 * selected and unselected point groups. It also adds markers for the points that belong to the
 * current playback frame. Points are projected to screen space and grouped through BeamTrackLayer
 * helpers, which also turn the groups into the paths that PointPainter draws. The target is
 * rebuilt on view, store, selection, removal and frame changes.
 */
package no.torteno.echogram.overlay;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.profos.view.BeamTrackLayer;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.aspect.box.BoxAllPingsAspect;
import no.torteno.aspect.center.CenterPerPingAspect;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.Projection;

public final class ScatterLayer extends BaseLayer {

   private final SchoolRegistry model;
   private final ProfosDataIndex index;

   public ScatterLayer(OverlayContext<ProfosPlugin> pServiceHost, MapModule parent) {
      super(pServiceHost, parent);
      ProfosSession session = pServiceHost.getPlugin().getProfosData();
      model = session.getOmniStore();
      index = session.getDataIndex();

   }

   @Override
   protected void describe(DependencyEmitter emitter) {
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), model.getChangeTracker(),
              model.getSelection().getChangeTracker(), model.getRemovedSchools(),
              index.getPlayback().getFrameChanges()));
   }

   @Override
   protected Painter createTarget() {

      Map selected = new HashMap<>();
      Map unselected = new HashMap<>();
      List<Point2D.Float> markerPoints = new ArrayList<>();

      Projection ref = getView().getProjection();
      Rectangle2D vrect = getView().getVisibleBounds();
      DataEntry hlKey = index.getPlayback().getCurrentFrame();
      // Cleared as soon as one school's box is in view, even if that school has no per-ping
      // entries.
      boolean empty = true;

      for (School school : model.getSchools()) {
         if (!school.getAspect(BoxAllPingsAspect.class).getBounds().intersects(vrect)) {
            continue;
         }
         empty = false;

         // Each school is asked for its own selected entries, so a ping counts as selected only
         // through the school being walked.
         Set<DataEntry> selectedPings = model.getSelection().getTeachers(school);

         school.getAspects().getPerPing().forEach((key, aspects) -> {
            Point2D center = aspects.findAspect(CenterPerPingAspect.class).getCenter();
            Map target = selectedPings.contains(key) ? selected : unselected;

            // Points are grouped by their rounded screen x coordinate
            Point2D.Float pt = new Point2D.Float();
            // A new point is made for each entry instead of being reused, because the marker list
            // keeps references to the points it collects.
            ref.projectInto(center, pt);
            BeamTrackLayer.addPoint(target, Math.round(pt.x), pt.y);
            // When no frame is current, hlKey is null; equals then never matches, so no marker is
            // added.
            if (key.equals(hlKey)) {
               markerPoints.add(pt);
            }
         });
      }
      if (empty) {
         return emptyTarget;
      }

      Path2D.Float unselectedPath = BeamTrackLayer.toPath(unselected);
      Path2D.Float selectedPath = BeamTrackLayer.toPath(selected);
      Path2D.Float markerPath = BeamTrackLayer.toMarkers(markerPoints);
      return new PointPainter(this, unselectedPath, selectedPath, markerPath);
   }

}
