/*
 * Draws on the map the beam cross-section of the currently selected sample, as a closed polygon
 * from the rig origin through the sample points and back. The ping position is projected to the
 * screen and combined with a rig transform built from the session's data set and the rig
 * configuration, then scaled to pixels. Nothing is drawn when there is no selected sample, when
 * the ping has no position or lies outside the visible bounds, or when the sample has no
 * BeamGeometry extension. The layer refreshes on view changes, engine setting changes and
 * selection changes.
 */
package no.torteno.promus.lsss.tools;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Sample;
import no.torteno.korona.util.position.PingPositionSource;
import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.ToolContext;
import no.torteno.lsss.gui.map.MapOverlay;
import no.torteno.lsss.gui.map.tools.MapTool;
import no.torteno.promus.core.beam.model.BeamGeometry;
import no.torteno.promus.core.transform.RigTransformFactory;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.EngineSettings;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.GeoUtils;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.spatial.Quaternion;
import no.torteno.tools.math.spatial.Transform;
import no.torteno.tools.math.spatial.Vec3f;

public final class TracePathLayer extends MapTool {
   private final SessionController trackStore;
   private final DepthSelection positions;
   private final EngineSettings settings;

   public TracePathLayer(ToolContext<PromusApplication> owner, MapOverlay overlay) {
      super(owner, overlay);
      Engine provider = ((PromusApplication)owner.getApplication()).getEngine();
      this.settings = provider.getSettings();
      this.trackStore = provider.getSessionController();
      this.positions = provider.getDepthSelection();
   }

   protected void bindListeners(ListenerRegistry binder) {
      binder.triggerOn(this.getRefreshTrigger(), List.of(this.getMapView().getViewChanges(), this.settings.getChanges(), this.positions.getSampleObservable()));
   }

   protected Layer buildLayer() {
      Sample sample = this.positions.getSample();
      if (sample == null) {
         return EMPTY_LAYER;
      } else {
         GeoPosition point = sample.getPing().getPosition();
         if (point == null) {
            return EMPTY_LAYER;
         } else if (!this.getMapView().getGeoBounds().contains(point)) {
            return EMPTY_LAYER;
         } else {
            BeamGeometry pathContext = (BeamGeometry)sample.getExtensions().get(BeamGeometry.class);
            if (pathContext == null) {
               return EMPTY_LAYER;
            } else {
               // Metres a degree at the map's centre.
               GeoPosition referencePosition = GeoMath.scaleAt(GeoUtils.toPosition(this.getMapView().getCenter()));
               // The scale for the rig-to-screen transform: the pixel width divided by the
               // latitude component of that value times the view scale.
               float pixelInMeters = (float)this.getPixelWidth() / (float)(referencePosition.getLatitude() * this.getMapView().getScale());
               Point2D viewPosition = this.getMapView().getProjection().project(point);
               PingPositionSource positionSource = new PingPositionSource(this.trackStore.getDataSet(), sample);
               Transform earthToRig = (new RigTransformFactory(positionSource, this.settings.getRigConfiguration())).create(sample);
               // A 180-degree rotation about x maps (x, y, z) to (x, -y, -z), which flips y to
               // match screen coordinates, where y grows downward; the translation puts the rig
               // origin at the projected ping position.
               Transform rigToAbsolute = new Transform(new Vec3f(viewPosition), Quaternion.fromAxisAngle(180.0, new Vec3f(1.0F, 0.0F, 0.0F)), pixelInMeters);
               Transform rigToTerritory = rigToAbsolute.compose(earthToRig);
               Vec3f p0 = rigToTerritory.transformPoint(Vec3f.ZERO);
               float sampleSpacing = sample.getParameters().getSampleSpacing();
               Path2D.Float path = new Path2D.Float();
               path.moveTo(p0.getX(), p0.getY());

               // Indices run from getLastIndex() down by one per step, getSampleCount() times; for
               // example, a last index of 4 and a count of 5 visit 4, 3, 2, 1, 0.
               for(int i = 0; i < pathContext.getSampleCount(); ++i) {
                  Vec3f pi = rigToTerritory.transformPoint(pathContext.pointAt(sampleSpacing, pathContext.getLastIndex() - i));
                  path.lineTo(pi.getX(), pi.getY());
               }

               // Returning to p0 closes the polygon at the rig origin.
               path.lineTo(p0.getX(), p0.getY());
               return new TracePathGraphic(this, path);
            }
         }
      }
   }
}
