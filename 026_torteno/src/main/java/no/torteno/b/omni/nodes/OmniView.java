/*
 * Builds the omni plot as a scene chain of viewport, camera, orientation and track transforms
 * feeding the pipeline, and adds the layers drawn into it. Two properties switch modes.
 * textureVisible builds a Projection from the current ping and moves the orientation transform to
 * the pick layer origin. rotationEnabled turns the track transform by the value getMaxRadius
 * returns. Each data change reapplies whichever modes are on, and picking returns NaN points while
 * getPickLayer is null.
 */
package no.torteno.b.omni.nodes;

import java.awt.geom.Point2D;

import no.torteno.sonar.data.ping.MenuItemKind;
import no.torteno.sonar.data.ping.PingSample;
import no.torteno.sonar.data.ping.geometry.EntryFactory;
import no.torteno.sonar.data.ping.geometry.Projection;
import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.ImageLayer;
import no.torteno.plot.polar.PolarOverlay;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.plot.polar.RadialLines;
import no.torteno.plot.polar.RangeScale;
import no.torteno.plot.polar.RingLayer;
import no.torteno.tools.event.Property;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.gl.scene.TransformNode;
import no.torteno.tools.log.Loggable;
import no.torteno.tools.math.linear.Rotation;
import no.torteno.tools.math.linear.Vector3;
import no.torteno.tools.range.Range;

import org.jetbrains.annotations.Nullable;

/**
 * A plot for an omnidirectional data set.
 */
public class OmniView extends PolarPlot {
    /**
     * Holds the translation set by updateTransform; resetTransform folds it into the camera before
     * clearing it.
     */
    private final TransformNode orientation = new TransformNode();
    /**
     * Carries only the rotation about the z axis and sits between orientation and the pipeline.
     */
    private final TransformNode trackTransform = new TransformNode();
    public final Property<Boolean> textureVisible = new Property<>(false);
    public final Property<Boolean> rotationEnabled = new Property<>(false);

    /**
     * Null until initTransform finds a ping, and null again after resetTransform; this is also the
     * value createPicker returns.
     */
    @Nullable
    private Projection projection;

    public OmniView(Viewer owner) {
        super(MenuItemKind.OMNI, owner);
        dataChanged().addListener(() -> {
            if (textureVisible.get()) {
                updateTransform();
            }
            if (rotationEnabled.get()) {
                applyRotation();
            }
        });
        textureVisible.changed().addListener(this::updateTextureMode);
        rotationEnabled.changed().addListener(this::updateRotationMode);

        // These attach calls fix the chain order: viewport, camera, orientation, track rotation,
        // then the pipeline.
        viewport.attach(camera);
        camera.attach(orientation);
        orientation.attach(trackTransform);
        trackTransform.attach(pipeline);

        addGraphic(new ImageLayer(this, new Loggable("OmniTextureNode", "Data texture")));
        addGraphic(new PolarOverlay(this, new Loggable("OmniBlindAreaNode", "Blind area")));
        addGraphic(new ShipDirectionNode(this, new Loggable("OmniShipDirectionNode", "Ship direction")));
        addGraphic(new VerticalSliceIndicatorNode(this, new Loggable("OmniVerticalSliceIndicatorNode", "Vertical slice indicator")));
        addGraphic(new RangeScale(this, new Loggable("OmniRangeRingsNode", "Range rings")));
        addGraphic(new RadialLines(this, new Loggable("OmniGridBeamsNode", "Grid beams")));
        addGraphic(new RingLayer(this, new Loggable("OmniGridRingsNode", "Grid rings")));
        addGraphic(new ShipTrackNode(this, new Loggable("OmniShipTrackNode", "Ship track")));
        addGraphic(new TargetTrackNode(this, new Loggable("OmniTargetTrackNode", "Target track")));
    }

    /**
     * Turning texture mode on builds the projection. Turning it off drops the projection and moves
     * the orientation into the camera, so the view does not jump.
     */
    private void updateTextureMode() {
        if (textureVisible.get()) {
            initTransform();
        } else {
            resetTransform();
        }
        repaint();
    }

    @Override
    public double getMaxRadius() {
        // Returns 0.0 when rotation is off or there is no ping; otherwise it returns the ping's
        // navigation heading, which applyRotation uses as the angle.
        if (!rotationEnabled.get()) {
            return 0.0;
        }
        PingSample sample = getData();
        if (sample == null) {
            return 0.0;
        }
        return sample.getNavigation().getHeading();
    }

    private void updateRotationMode() {
        if (rotationEnabled.get()) {
            applyRotation();
        } else {
            trackTransform.setRotation(Rotation.IDENTITY);
        }
        repaint();
    }

    /**
     * Rotates about the z axis (0, 0, 1) by getMaxRadius, so with no ping the angle is 0.0.
     */
    private void applyRotation() {
        trackTransform.setRotation(Rotation.fromAxisAngle(getMaxRadius(), new Vector3(0.0f, 0.0f, 1.0f)));
    }

    @Override
    protected void applyScale(PingSample data, float radius) {
        // Gives square bounds centred on the origin: a radius of 50 gives -50 to 50 on both axes.
        Range range = Range.of(-radius, radius);
        viewport.setBounds(range, range);
    }

    private void resetTransform() {
        projection = null;
        // Multiplies the camera by the orientation matrix before that matrix is set to identity,
        // so the offset is kept in the camera instead of being lost.
        camera.setMatrix(camera.getMatrix().multiply(orientation.getMatrix()));
        orientation.getMatrix().setIdentity();
    }

    private void initTransform() {
        PingSample data = getData();
        // With no ping the projection stays null and the transform is left unchanged.
        if (data == null) {
            return;
        }
        projection = new Projection(getDataset(), data);
        updateTransform();
    }

    /**
     * Translates the orientation node to where the pick layer origin falls on the stored
     * projection's plane. If either value is null, it goes back to initTransform, which rebuilds
     * the projection and calls this method again.
     */
    private void updateTransform() {
        Projection layer = getPickLayer();
        if (projection == null || layer == null) {
            initTransform();
            return;
        }
        Point2D pos = projection.toPlane(layer.getOrigin());
        orientation.setTranslation(new Vector3(pos));
    }

    @Override
    protected Projection createPicker() {
        return projection;
    }

    @Override
    public GeoPoint pickAt(Point2D at) {
        Projection layer = getPickLayer();
        if (layer == null) {
            // NaN coordinates mark that no geographic position is available.
            return new GeoPoint(Double.NaN, Double.NaN);
        }
        return layer.toGeo(screenToData(at));
    }

    @Override
    public Point2D positionOf(GeoPoint pos, double depth) {
        Projection layer = getPickLayer();
        if (layer == null) {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }
        return layer.toPlane(pos);
    }

    @Override
    public double valueAt(Point2D at) {
        PingSample data = getData();
        if (data == null) {
            return Double.NaN;
        }
        return EntryFactory.depthAt(at, data, getDataset());
    }

    /**
     * Sets the camera to the result of the orientation matrix's copy() and invalidates the view.
     */
    public void refreshHover() {
        camera.setMatrix(orientation.getMatrix().copy());
        invalidate();
    }

}
