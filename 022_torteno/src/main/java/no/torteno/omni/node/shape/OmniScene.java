/*
 * Builds the omnidirectional ping view: a node chain of root, camera, projection, transform2 and
 * transformChain, plus the data, grid, ship and target layers. Two switches drive the chain.
 * Tracking captures a pick frame at the current ping, then translates projection to where each
 * later ping's origin lands in that frame. Heading lock puts a rotation by the ping heading into
 * transform2. Both switches are reapplied on every new ping, and toggling either one refreshes the
 * scene.
 */
package no.torteno.omni.node.shape;

import java.awt.geom.Point2D;

import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.Ping;
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.HorizontalRangeNode;
import no.torteno.omni.node.PingCanvas;
import no.torteno.omni.node.PingView;
import no.torteno.omni.node.RingGridLayer;
import no.torteno.omni.node.SpokeGridLayer;
import no.torteno.omni.node.TextureNode;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.render.scene.TransformNode;

import org.jspecify.annotations.Nullable;

public final class OmniScene extends PingCanvas {

    private final TransformNode projection = new TransformNode();

    private final TransformNode transform2 = new TransformNode();

    public final ObservableValue<Boolean> trackingEnabled = new ObservableValue<>(false);

    /**
     * Enable transform2
     */
    public final ObservableValue<Boolean> headingLocked = new ObservableValue<>(false);

    @Nullable
    private HitTester pickFrame;

    public OmniScene(PlaybackModel playback) {
        super(BeamType.OMNI, playback);

        // Runs on every new ping, because a new ping moves the hit tester origin and changes the
        // heading that tracking and heading lock depend on.
        this.pingObservable().addListener((Listener) () -> {
            if(this.trackingEnabled.getValue()) {
                this.updateTracking();
            }
            
            if(this.headingLocked.getValue()) {
                this.applyHeading();
            }
        });
        this.trackingEnabled.addListener(() -> onTrackingChanged());
        this.headingLocked.addListener(() -> onHeadingChanged());

        // Nests camera, projection, transform2 and transformChain in that order under the root.
        transform.getRoot().add(camera);
        this.camera.add(projection);
        this.projection.add(transform2);
        this.transform2.add(transformChain);

        this.addLayer(new TextureNode(this, new ParameterName(
                "OmniTextureNode",
                "Data texture")));

        this.addLayer(new PingView(this, new ParameterName(
                "OmniBlindAreaNode",
                "Blind area")));

        this.addLayer(new ShipDirectionNode(this, new ParameterName(
                "OmniShipDirectionNode",
                "Ship direction")));

        this.addLayer(new VerticalSliceNode(this, new ParameterName(
                "OmniVerticalSliceIndicatorNode",
                "Vertical slice indicator")));

        this.addLayer(new HorizontalRangeNode(this, new ParameterName(
                "OmniHorizontalRangeNode",
                "Horizontal range")));

        this.addLayer(new SpokeGridLayer(this, new ParameterName(
                "OmniGridBeamsNode",
                "Grid beams")));

        this.addLayer(new RingGridLayer(this, new ParameterName(
                "OmniGridRingsNode",
                "Grid rings")));

        this.addLayer(new ShipTrackNode(this, new ParameterName(
                "OmniShipTrackNode",
                "Ship track")));

        this.addLayer(new TargetTrackNode(this, new ParameterName(
                "OmniTargetTrackNode",
                "Target track")));
    }

    private void onTrackingChanged() {
        if(this.trackingEnabled.getValue()) {
            startTracking();
        } else {
            this.resetTracking();
        }

        refresh();
    }

    @Override
    public double getHeading() {
        // An unlocked heading reads as 0, and so does a missing ping, so applyHeading and
        // HorizontalRangeNode then rotate by nothing.
        if(!this.headingLocked.getValue()) {
            return 0;
        }

        var ping = this.getCurrentPingNode();
        if(ping == null) {
            return 0;
        }

        return ping.getPosition().getHeading();
    }

    private void onHeadingChanged() {
        if(this.headingLocked.getValue()) {
            applyHeading();
        } else {
            transform2.setTransform(new Transform());
        }

        refresh();
    }

    private void applyHeading() {
        var matrix = Rotation.fromAxisAngle(
                getHeading(),
                new Vector3(0f, 0f, 1f));

        this.transform2.setTransform(new Transform().rotate(matrix));
    }

    @Override
    protected void updateBounds(Ping ping, float width) {
        // Square view from -width to width on both axes; width 200 gives -200 to 200.
        var range = FloatInterval.of(-width, width);
        this.transform.setView(range, range);
    }

    /**
     * Folds the tracking offset into the camera (camera times projection) before clearing
     * projection, so the view stays where it was when tracking stops.
     */
    private void resetTracking() {
        // reset
        pickFrame = null;
        this.camera.setTransform(
                this.camera.getTransform().multiply(
                        projection.getTransform()));

        this.projection.setTransform(new Transform());
    }

    /**
     * With no current ping, pickFrame stays null, and a later updateTracking call tries again.
     */
    private void startTracking() {
        var ping = this.getCurrentPingNode();
        if(ping != null) {
            var pick = new HitTester(
                    this.getTransducerSettings(),
                    ping, null);

            this.pickFrame = pick;

            updateTracking();
        }
    }

    /**
     * Projects the current hit tester's origin through the pick frame captured at the start and
     * translates projection by the result. If either frame is missing, it starts tracking again.
     */
    private void updateTracking() {
        var frame = this.getHitTester();

        if(pickFrame != null && frame != null) {
            Point2D pickPosition = pickFrame.project(frame.getOrigin());

            Vector3 projectedPosition = new Vector3(pickPosition);

            projection.setTransform(new Transform().translate(projectedPosition));
        } else {
            startTracking();
        }
    }

    @Nullable
    @Override
    protected HitTester getPickFrame() {
        return pickFrame;
    }

    /**
     * Maps the screen point to ping coordinates and then through the hit tester to a geographic
     * point; with no hit tester, both coordinates are NaN.
     */
    @Override
    public GeoPoint toSceneCoords(Point2D point) {
        var hitTester = this.getHitTester();
        if(hitTester == null) {
            return new GeoPoint(Double.NaN, Double.NaN);
        }

        return hitTester.unproject(screenToPing(point));
    }

    @Override
    public Point2D fromSceneCoords(GeoPoint point, double heading) {
        var hitTester = this.getHitTester();
        if(hitTester == null) {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }

        return hitTester.project(point);
    }

    /**
     * Returns the plain length of the given coordinates, so (3, 4) gives 5; the ping only decides
     * between that and NaN.
     */
    @Override
    public double getRange(Point2D screenCoords) {
        var ping = getCurrentPingNode();

        return ping != null
                ? MathUtils.length(screenCoords.getX(), screenCoords.getY())
                : Double.NaN;
    }

    /**
     * Setting camera to the inverse of projection makes their product identity, which cancels the
     * current tracking offset before listeners are notified.
     */
    public void notifySelection() {
        this.camera.setTransform(projection.getTransform().invert());

        super.notifyChanged();
    }
}
