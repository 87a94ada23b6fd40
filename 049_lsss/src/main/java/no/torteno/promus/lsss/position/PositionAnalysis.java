/*
 * Takes the samples of one ping that a mask selects and finds the sample nearest the surface, the
 * deepest sample, the sample nearest the ship, a weighted gravity center and the bottom label
 * nearest the deepest point, keeping each result in a Value child. render fills these values, and
 * the getters and getChildren expose them to PositionLineLayer, GravityCenterSphereLayer and the
 * value display. Samples are compared after the ping's sampler transform, where smaller Z counts
 * as nearer the surface and |Y| as the distance to the ship. Results are then mapped back through
 * the inverse transform.
 */
package no.torteno.promus.lsss.position;

import java.util.List;

import no.torteno.korona.data.datagram.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.mask.ChannelMask;
import no.torteno.korona.util.value.FloatValue;
import no.torteno.korona.util.value.Value;
import no.torteno.korona.util.value.VectorValue;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.c.a.render.BeamCalculator;
import no.torteno.promus.lsss.c.a.render.DataItem;
import no.torteno.promus.lsss.c.a.render.DetailPanel;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.concurrent.CancelToken;

import org.jetbrains.annotations.Nullable;

/**
 * Calculates and stores position info.
 * <li>distance to surface
 * <li>deepest position
 * <li>distance to bottom
 * <li>distance to ship
 *
 */
public final class PositionAnalysis extends DataItem {
    /*
     * Fixed value marking a missing bottom point.
     */
    public static final Vector3 MIN_VECTOR =
            new Vector3(0, 0, -Float.MAX_VALUE);

    private final VectorValue surfaceDistance = new SurfaceDistanceValue(this,
            new ParameterName("DistanceToSurface", "Distance to surface"), "m", "%.1f");
    private final VectorValue startSurfaceDistance = new StartSurfaceDistanceValue(
            this, new ParameterName("StartPointDistToSurface",
                    "Start point dist to surface"), "m", "%.1f");
    private final VectorValue deepestPoint = new DeepestPointValue(this,
            new ParameterName("DeepestPoint", "Deepest point"), "m", "%.1f");
    private final VectorValue bottomPoint = new BottomPointValue(this,
            new ParameterName("Bottom"), "m", "%.1f");
    private final FloatValue bottomDistance = new BottomDistanceValue(this,
            new ParameterName("DistanceToBottom", "Distance to bottom"), "m", "%.1f");
    private final VectorValue shipVector = new ShipDistanceValue(this,
            new ParameterName("DistanceToShip", "Distance to ship"), "m", "%.1f");
    private final VectorValue startShipVector = new StartShipVectorValue(this,
            new ParameterName("StartPointVecToShip", "Start point vec to ship"), "m", "%.1f");
    private final VectorValue gravityCenter =
            new VectorValue(new ParameterName("GravityCenter", "Gravity center"), "m", "%.1f");
    private final VectorValue gravityCenterAbsolute =
            new GravityCenterAbsoluteValue(this,
                    new ParameterName("GravityCenterAbsolute", "Gravity center absolute"), "m", "%.1f");

    /**
     * getChildren returns this list as it stands, so the order here is the order of the children.
     */
    private final List<Value> valueList = List.of(
            surfaceDistance,
            startSurfaceDistance,
            deepestPoint,
            bottomPoint,
            bottomDistance,
            shipVector,
            startShipVector,
            gravityCenter,
            gravityCenterAbsolute);

    /**
     * Built on the first createDetailPanel call and returned again on later calls.
     */
    private @Nullable PositionPainter renderer;

    public PositionAnalysis(PositionModel model) {
        super(model);
    }

    @Override
    public void render(School sch, PingMaskSet mask, Ping data,
            CancelToken progress, boolean shouldRefresh) {
        // Without a refresh, every value keeps the result of the previous render.
        if (!shouldRefresh) return;
        // These four are reset before the volume check. A ping without its CON1 configuration therefore
        // leaves them at these sentinels, and the other values at their previous results.
        surfaceDistance.setValue(new Vector3(0, 0, -Float.MAX_VALUE));
        deepestPoint.setValue(new Vector3(0, 0, Float.MAX_VALUE));
        bottomPoint.setValue(new Vector3(0, 0, -Float.MAX_VALUE));
        shipVector.setValue(new Vector3(0, Float.MAX_VALUE, 0));
        // sum adds up untransformed sample points scaled by their weights, so the gravity center
        // stays in the configuration's own frame.
        Vector3 sum = Vector3.ORIGIN;
        double weightSum = 0;

        Vector3 surface = Vector3.ORIGIN; // for surface distance
        // deepest starts at the lowest Z so the first sample replaces it; surface and ship are
        // instead gated by distSurface and distShip, which start at the largest float.
        Vector3 deepest = new Vector3(0, 0, -Float.MAX_VALUE); // for deepest point
        Vector3 ship = Vector3.ORIGIN; // for ship distance
        float distShip = Float.MAX_VALUE;
        float distSurface = Float.MAX_VALUE;
        EchoConfiguration vol = data.getSetup().getComponent(EchoConfiguration.class);
        if (vol == null) return;
        var bc = new BeamCalculator(vol);
        Transform tf = getSampler().getTransform(data);
        // Each (i, j) pair is one beam of the configuration, and only beams present in the mask
        // are read.
        for (int i = 0; i < vol.getSectorSize(); i++) {
            for (int j = 0; j < vol.getRowCount(); j++) {
                // Cancellation is checked once per beam, and returning here skips all writes
                // below, including the gravity center and the bottom.
                if (progress.isCancelled()) return;
                if (!mask.hasBeam(i, j)) continue;
                ChannelMask beams = mask.findChannelInFan(i, j);
                // This channel index selects the channel data, the row elevation and the sector
                // points for the beam.
                int volSliceIdx = vol.toIndex(i, j);
                ChannelData volSlice =
                        data.getChannel(volSliceIdx);
                if (volSlice == null) continue;
                double sliceFactor = vol.getRowElevationRad(volSliceIdx);
                float[] weights = volSlice.getValues();
                // Arrays from the channel start at sample r0, so a mask sample index r reads
                // element r - r0.
                int r0 = volSlice.getFirstSampleIndex();
                int[] ranges = beams.getRanges().toArray();
                int k, start, end;
                k = 0;
                // ranges holds pairs of start (inclusive) and end (exclusive) sample indices
                while (k < ranges.length) {
                    start = ranges[k++];
                    end = ranges[k++];
                    for (int r = start; r < end; r++) {
                        Vector3 v = vol.getSectorPoint(volSlice.getRangeAt(r - r0), volSliceIdx);
                        Vector3 transformed = tf.transformPoint(v);
                        // The strict comparisons keep the first sample found on ties, for the
                        // surface, the deepest and the ship points alike.
                        if (transformed.getZ() < distSurface) {
                            surface = transformed;
                            distSurface = transformed.getZ();
                        }
                        if (transformed.getZ() > deepest.getZ()) {
                            deepest = transformed;
                        }
                        float d = Math.abs(transformed.getY());
                        if (d < distShip) {
                            ship = transformed;
                            distShip = d;
                        }
                        // Each sample is weighted by its slice volume times its stored value; for
                        // example, a volume of 2.0 and a value of 0.5 give a weight of 1.0.
                        double samplePower = bc
                                .sliceVolume(volSlice, r - r0,
                                        (float) sliceFactor);
                        double samplePowerWeight
                                = samplePower * weights[r - r0];
                        sum = sum.add(v.scale((float) samplePowerWeight));
                        weightSum += samplePowerWeight;
                    }
                }
            }
        }


        // Results go back through the inverse transform. Points use transformPoint; the surface
        // and ship vectors use transformDirection so no translation is added. If no sample was
        // visited, surface and ship are still ORIGIN.
        startSurfaceDistance.setValue(tf.invert().transformPoint(surface));
        // The vector runs straight from the surface sample to the Z = 0 plane; a sample at
        // transformed Z 12 gives (0, 0, -12). PositionLineLayer adds it to the start point to draw
        // the line.
        surfaceDistance.setValue(tf.invert().transformDirection(
                new Vector3(0, 0, -surface.getZ())));
        startShipVector.setValue(tf.invert().transformPoint(ship));
        // In the same way, a ship sample at transformed Y 7 gives (0, -7, 0), the vector to the Y
        // = 0 plane.
        shipVector.setValue(tf.invert().transformDirection(
                new Vector3(0, -ship.getY(), 0)));
        deepestPoint.setValue(tf.invert().transformPoint(deepest));
        // When the mask selects no sample, weightSum stays 0 and the center is set to the origin.
        gravityCenter.setValue(weightSum != 0
                ? sum.scale(1f / (float) weightSum) : Vector3.ORIGIN);
        // This uses the item's own getTransform rather than tf, which turns the frame-local center
        // into the absolute position the sphere layer draws.
        gravityCenterAbsolute.setValue(getTransform().transformPoint(gravityCenter.getValue()));

        // find bottom:
        var labels = data.getItems(Dep0Datagram.class);
        // Storing MIN_VECTOR here is the signal that BottomPointValue and PositionLineLayer test
        // for.
        if (labels.isEmpty()) {
            bottomPoint.setValue(MIN_VECTOR);
        } else {
            double minSqDist = Double.MAX_VALUE;
            for (var lb : labels) {
                // Label points are not transformed. They are compared with the deepest point,
                // already mapped back, on X and Y only.
                Vector3 bp = vol.getSectorPoint(lb.getDepth(), lb.getChannel());
                double d = Math.pow((bp.getX() - deepestPoint.getValue().getX()), 2)
                        + Math.pow((bp.getY() - deepestPoint.getValue().getY()), 2);
                // The label horizontally nearest the deepest point wins, and the first one kept on
                // ties.
                if (d < minSqDist) {
                    minSqDist = d;
                    bottomPoint.setValue(bp);
                }
            }
        }
        // With no labels the bottom Z is the lowest float. In float arithmetic a depth such as 40
        // plus Float.MAX_VALUE rounds back to Float.MAX_VALUE, the value BottomDistanceValue shows
        // as N/A.
        bottomDistance.setValue(deepestPoint.getValue().getZ()
                - bottomPoint.getValue().getZ());
    }

    @Override
    public List<? extends Value> getChildren() {
        return valueList;
    }

    @Override
    public DetailPanel createDetailPanel() {
        if (renderer == null) {
            renderer = new PositionPainter(this);
        }
        return renderer;
    }

    /**
     * Returns the start point of the surface distance line.
     */
    public Vector3 getData() {
        return startSurfaceDistance.getValue();
    }

    public Vector3 getSurfaceDistance() {
        return surfaceDistance.getValue();
    }

    public Vector3 getDeepestPoint() {
        return deepestPoint.getValue();
    }

    public Vector3 getBottomPoint() {
        return bottomPoint.getValue();
    }

    public Vector3 getStartShipVector() {
        return startShipVector.getValue();
    }

    public Vector3 getShipVector() {
        return shipVector.getValue();
    }

    /**
     * Returns the value object itself, so callers get its formatting as well as the number.
     */
    public FloatValue getBottomDistance() {
        return bottomDistance;
    }

    public Vector3 getGravityCenter() {
        return gravityCenter.getValue();
    }

    public Vector3 getGravityCenterAbsolute() {
        return gravityCenterAbsolute.getValue();
    }
}
