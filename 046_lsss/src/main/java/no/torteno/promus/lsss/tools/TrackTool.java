/*
 * Shows a marker on the map for each cached beam sample of each track in the session's sample
 * cache, and lets a click focus the 3D beam view on a track. buildTrackEntries turns each visible
 * sample into a projected pivot point, a size and a rotation angle, groups them per track, and
 * drops tracks that have no visible samples. The layer is rebuilt on cache and view changes but
 * only repainted on selection-holder changes. selectAtMouse pushes the selected track into the
 * depth selection, the selection holder and the beam view.
 */
package no.torteno.promus.lsss.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Objects;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.ToolContext;
import no.torteno.lsss.gui.map.MapOverlay;
import no.torteno.lsss.gui.map.tools.MapTool;
import no.torteno.promus.core.beam.model.BeamSample;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.promus.lsss.engine.state.SampleTrack;
import no.torteno.promus.lsss.engine.core.SelectionHolder;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.promus.lsss.ui.view.BeamView;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.GeoUtils;
import no.torteno.tools.geo.MapProjection;
import no.torteno.tools.listening.ChangeListener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.spatial.RotationMatrix;
import no.torteno.tools.math.spatial.Vec3f;

import org.jspecify.annotations.Nullable;

public final class TrackTool extends MapTool {
   /**
    * Both package-visible colours have alpha 100 of 255.
    */
   static final Color greenColor = new Color(0, 255, 0, 100);
   static final Color redColor = new Color(255, 0, 0, 100);
   private final SessionController store;
   private final DepthSelection rangeSource;
   final SelectionHolder selectionStore;
   /**
    * The track a click acts on; while it is null, selectAtMouse does nothing.
    */
   @Nullable SampleTrack selected;

   public TrackTool(ToolContext<PromusApplication> owner, MapOverlay overlay) {
      super(owner, overlay);
      Engine provider = ((PromusApplication)owner.getApplication()).getEngine();
      this.store = provider.getSessionController();
      this.rangeSource = provider.getDepthSelection();
      this.selectionStore = provider.getSelectionHolder();
   }

   protected void bindListeners(ListenerRegistry binder) {
      binder.triggerOn(this.getRefreshTrigger(), List.of(this.store.getSampleCache().getChanges(), this.getMapView().getViewChanges()));
      binder.onChange(this.selectionStore.getChanges(), (ChangeListener)() -> {
         this.repaintLayer();
      });
   }

   protected Layer buildLayer() {
      List<BeamMarkerGroup> entries = this.buildTrackEntries();
      return entries.isEmpty() ? EMPTY_LAYER : new TrackLayer(this, entries);
   }

   private List<BeamMarkerGroup> buildTrackEntries() {
      Rectangle2D bounds = this.getMapView().getGeoBounds();
      MapProjection projection = this.getMapView().getProjection();
      return this.store.getSampleCache().getTracks().stream().map((group) -> {
         List<BeamMarker> points = group.getSamples().entrySet().stream().map((value) -> {
            // A sample is dropped when its ping has no position or lies outside the visible
            // geographic bounds.
            GeoPosition point = ((Ping)value.getKey()).getPosition();
            if (point == null) {
               return null;
            } else if (!bounds.contains(point)) {
               return null;
            } else {
               BeamSample sample = value.getValue();
               Vec3f beamPoint = sample.getPoint();
               Vec3f beamDirection = sample.getDirection();
               RotationMatrix beamRotation = sample.getRotation();
               Vec3f beamPointTransformed = beamRotation.transformPosition(beamPoint);
               // Only the x component of the beam direction is kept. For a rotation of 30 degrees
               // about the vertical axis, (d, 0, 0) becomes (d·cos30, d·sin30, 0), giving acos(cos
               // 30°) ≈ 0.52 rad. acos is unsigned, so turns in either direction give the same
               // angle in [0, π].
               Vec3f direction = new Vec3f(beamDirection.getX(), 0.0F, 0.0F);
               Vec3f beamDirectionTransformed = beamRotation.transformDirection(direction);
               // angle between the horizontal beam direction and its rotated counterpart
               double radians = Math.acos((beamDirectionTransformed.getX() * direction.getX() + beamDirectionTransformed.getY() * direction.getY()) / (direction.length() * beamDirectionTransformed.length()));
               // The pivot is the ping position offset by the rotated beam point's horizontal
               // components; p1 adds the unrotated beam direction to that offset.
               GeoPosition pivot = GeoUtils.offsetBy(point, new Point2D.Double(beamPointTransformed.getX(), beamPointTransformed.getY()));
               GeoPosition p1 = GeoUtils.offsetBy(point, new Point2D.Double(beamPointTransformed.getX() + beamDirection.getX(), beamPointTransformed.getY() + beamDirection.getY()));
               Point2D p0 = projection.project(pivot);
               Point2D p1i = projection.project(p1);
               // The size is the per-axis gap between the two projected points; for example, p0
               // (100, 50) and p1 (112, 45) give (12, 5).
               Point2D.Double size = new Point2D.Double(Math.abs(Math.abs(p0.getX()) - Math.abs(p1i.getX())), Math.abs(Math.abs(p0.getY()) - Math.abs(p1i.getY())));
               return new BeamMarker(p0, size, radians);
            }
         }).filter(Objects::nonNull).toList();
         // A track with no remaining markers becomes null and is filtered out, so buildLayer
         // returns EMPTY_LAYER when no track has a visible sample.
         return points.isEmpty() ? null : new BeamMarkerGroup(group, points);
      }).filter(Objects::nonNull).toList();
   }

   public void applyCursor() {
      this.setToolCursor(Cursor.getPredefinedCursor(12));
   }

   public void selectAtMouse(MouseEvent event) {
      if (this.selected != null) {
         // The lowest-ordered ping key in the track's sample map becomes the depth selection, and
         // its beam point becomes the 3D view's focus.
         Ping depth = (Ping)this.selected.getSamples().firstKey();
         this.rangeSource.setDepth(depth);
         this.selectionStore.setSelected(this.selected);
         BeamView view = (BeamView)this.getServices().lookup(BeamView.class);
         Vec3f pt = ((BeamSample)this.selected.getSamples().get(depth)).getPoint();
         view.getScene().setFocus(pt);
         view.getScene().update();
      }

   }

   private void setSelected(@Nullable SampleTrack target) {
      // Uses reference comparison, so the layer is repainted only when a different track object is
      // set.
      if (this.selected != target) {
         this.selected = target;
         this.repaintLayer();
      }

   }
}
