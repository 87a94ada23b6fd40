package no.torteno.prombe.lsss.engine.context;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.beam.sonar.BeamData;
import no.torteno.korona.data.util.spatial.Projection;
import no.torteno.korona.data.util.spatial.SectionProjection;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.model.sonar.SonarParameters;
import no.torteno.tools.math.linear.AffineTransform;
import no.torteno.tools.math.linear.Rotation;
import no.torteno.tools.math.linear.Vec3;
import no.torteno.tools.position.Position;

import org.jetbrains.annotations.Nullable;

public class Transform {

    private final Projection provider;

    /**
     * locator may be null; it is passed on to the section projection.
     */
    public Transform(EngineState engineState, @Nullable Position locator) {
        provider = new SectionProjection(engineState.getDataSection(), locator);
    }

    public Projection getProvider() {
        return provider;
    }

    @Nullable
    public static Vec3 toSampleFrame(Ping ping, Vec3 depthPoint) {
        // Null when the ping has no reference beam.
        BeamData beam = ping.getReferenceBeam();
        if (beam == null) {
            return null;
        }
        return toDepthFrame(beam, depthPoint);
    }

    /**
     * Transform a 3D position to the transducer depth frame.
     * 
     * @param beam beam used for determining offset
     * @param framePoint the point to transform.
     * @return transformed point.
     */
    public static Vec3 toDepthFrame(BeamData beam, Vec3 framePoint) {
        // Align coordinates with transducer frame.
        float offset = beam.getDepthOffset();
        // The x component is dropped, y is negated and the beam's depth offset is subtracted from
        // z. For example, offset 2 maps (1, 3, 10) to (0, -3, 8).
        return new Vec3(0.0f, -framePoint.y, framePoint.z - offset);
    }

    public static AffineTransform beamTransform(BeamData beam) {
        // Rotate into the beam frame and shift by the beam's depth offset.
        float offset = beam.getDepthOffset();
        Rotation rotation =
                Rotation.fromAxisAngle(90.0, new Vec3(1.0f, 0.0f, 0.0f)).multiply(Rotation.fromAxisAngle(-90.0, new Vec3(0.0f, 1.0f, 0.0f)));
        // Scale is fixed at 1, so only the rotation and the offset apply.
        return new AffineTransform(new Vec3(0.0f, 0.0f, -offset), rotation, 1.0f);
    }

    /**
     * Convert a projected position to a sample.
     * 
     * @param point point in depth space
     * @return a sample corresponding to the point, or null if the point is not within the ping
     */
    @Nullable
    public static PingPoint findSample(
            SonarParameters parameters, Ping ping, Vec3 point) {
        // Range is the point's distance from the origin, and the beam is chosen by the angle in
        // the y-z plane. For example, (0, 3, 4) gives range 5 at about 53.13 degrees.
        float depth = point.length();
        double angle = Math.atan2(point.z, point.y);
        int beamIndex = parameters.beamIndexAt((float) Math.toDegrees(angle));
        BeamData beam = ping.getBeam(beamIndex);
        if (beam == null) {
            return null;
        }
        int sampleIndex = beam.sampleIndexAt(depth);
        // Sample indices outside 0 up to the sample count give null.
        if (sampleIndex >= 0 && sampleIndex < beam.getSampleCount()) {
            return new PingPoint(beamIndex, sampleIndex);
        } else {
            return null;
        }
    }
    
    @Nullable
    public Position locate(Vec3 point) {
        return provider.locate(point);
    }

    public Projector createProjector(Ping ping) {
        return new Projector(provider, ping);
    }
    
    public static Beam newBeam(SonarParameters parameters, BeamData beam) {
        return new Beam(parameters, beam);
    }
}
