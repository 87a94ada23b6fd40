package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Maps sample distances along one beam to points in the beam plane. The beam angle is
 * taken from the sector grid, and the depth comes from the channel itself.
 *
 * Instances are created by {@link EngineGeometry#createBeam}.
 */
public final class BeamRay {

    private final ChannelData channel;
    /**
     * Sine and cosine are computed once in the constructor, so each point lookup costs only
     * multiplications.
     */
    private final float sine;
    private final float cosine;

    BeamRay(SectorGrid sectorGrid, ChannelData channel) {
        this.channel = channel;
        double angle = Math.toRadians(sectorGrid.getAngle(channel.getChannel()));
        sine = (float) Math.sin(angle);
        cosine = (float) Math.cos(angle);
    }

    /**
     * Returns the local point for a sample index along this beam.
     *
     * @param sample the sample index on this beam
     * @return the local point
     */
    public Vector3 pointAtSample(int sample) {
        return pointAtDistance(channel.getRangeAt(sample));
    }

    /**
     * Returns the local point for a distance along this beam.
     *
     * @param distance the distance along the beam
     * @return the local point
     */
    public Vector3 pointAtDistance(float distance) {
        // The point lies in the beam plane with z always 0. Distance 10 at cosine 0.8 and sine 0.6
        // gives (8, 6, 0).
        return new Vector3(distance * cosine, distance * sine, 0);
    }

    /**
     * Returns the channel depth less the vertical part of a sample's distance.
     *
     * @param sample the sample index on this beam
     * @return the vertical offset
     */
    public float offsetAtSample(int sample) {
        return offsetAtDistance(channel.getRangeAt(sample));
    }

    /**
     * Returns the channel depth less the vertical part of a distance along this beam.
     *
     * @param distance the distance along the beam
     * @return the vertical offset
     */
    public float offsetAtDistance(float distance) {
        // Depth 4, distance 10 and sine 0.6 give 4 - 6 = -2.
        return channel.getTransducerDepth() - distance * sine;
    }
}
