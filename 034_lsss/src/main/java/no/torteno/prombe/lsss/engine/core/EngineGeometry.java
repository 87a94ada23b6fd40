package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.util.projection.FrameProjection;
import no.torteno.korona.util.projection.LocalProjection;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Ping geometry: projection of points to geographic positions, channel transforms,
 * beam sample lookup and {@link BeamRay} construction.
 */
public final class EngineGeometry {

    /**
     * Built once from the session's frame at construction and never replaced afterwards.
     */
    private final FrameProjection projection;

    public EngineGeometry(EngineSession session, @Nullable GeoPoint origin) {
        // A null origin is passed on to LocalProjection as it stands.
        projection = new LocalProjection(session.getCurrentFrame(), origin);
    }

    public FrameProjection getProjection() {
        return projection;
    }

    /**
     * Converts a point in a channel's beam plane into the channel's local space: the point's
     * x becomes the negated y, and its y, shifted by the channel's depth, becomes z.
     */
    public static Vector3 toLocalPoint(ChannelData channel, Vector3 point) {
        // Beam-plane x becomes local -y and beam-plane y becomes z less the depth. Point (3, 5) at
        // depth 2 gives (0, -3, 3). Local x is always 0.
        float offset = channel.getTransducerDepth();
        return new Vector3(0, -point.x, point.y - offset);
    }

    /**
     * Converts a point with {@link #toLocalPoint} using the ping's first channel.
     *
     * @param ping the ping whose first channel is used
     * @param point the point in the channel's beam plane
     * @return the converted point, or {@code null} if the ping has no channel
     */
    @Nullable
    public static Vector3 localPointAt(Ping ping, Vector3 point) {
        ChannelData channel = ping.getFirstChannelData();
        // Without a first channel there is no depth to shift by, so null is returned.
        if (channel == null) {
            return null;
        }
        return toLocalPoint(channel, point);
    }

    /**
     * Builds the transform of a channel: a rotation about the x and y axes and a shift
     * down by the channel's depth.
     *
     * @param channel the channel being rendered
     * @return the transform of the channel
     */
    public static Transform pingTransform(ChannelData channel) {
        float offset = channel.getTransducerDepth();
        // Both axes and angles are fixed, so every channel gets the same rotation. Only the depth
        // shift differs between channels.
        Rotation mirror = Rotation.fromAxisAngle(90.0, new Vector3(1, 0, 0))
                .multiply(Rotation.fromAxisAngle(-90.0, new Vector3(0, 1, 0)));
        // Scale 1, so the transform only rotates and shifts.
        return new Transform(new Vector3(0, 0, -offset), mirror, 1);
    }

    /**
     * Finds the beam sample at a point: the channel comes from the point's angle in the
     * x/y plane and the sample from the point's length.
     *
     * @return the sample, or {@code null} if the channel is missing or the sample lies outside it
     */
    @Nullable
    public static PingPoint locatePing(SectorGrid angles, Ping ping, Vector3 point) {
        float distance = point.length();
        // atan2 takes y first, so the angle is measured from the x axis. Point (0, 5) gives 90
        // degrees before the index lookup.
        int channel = angles.findSector((float) Math.toDegrees(Math.atan2(point.y, point.x)));
        ChannelData beam = ping.getChannel(channel);
        if (beam == null) {
            return null;
        }
        int sample = beam.getSampleIndex(distance);
        // An index outside 0 to count - 1 means the distance falls before or past the beam's
        // samples.
        if (sample < 0 || sample >= beam.getSampleCount()) {
            return null;
        }
        return new PingPoint(channel, sample);
    }

    /**
     * Converts a point to a geographic position.
     *
     * @param point the point to convert
     * @return the geographic position, or {@code null} if there is none
     */
    @Nullable
    public GeoPoint toCoordinate(Vector3 point) {
        return projection.toGeo(point);
    }

    /**
     * Creates the transform for one ping.
     * 
     * @param ping the ping being rendered
     * @return a transform to apply to the ping
     */
    public ViewTransform createTransform(Ping ping) {
        return new ViewTransform(projection, ping);
    }

    /**
     * Binds an angle index and a channel into a per-beam ray.
     *
     * @param angleIndex the angle index used to compute beam angles
     * @param channel the channel of the beam
     * @return a beam ray for converting sample distances to local points
     */
    public static BeamRay createBeam(SectorGrid angleIndex, ChannelData channel) {
        return new BeamRay(angleIndex, channel);
    }
}
