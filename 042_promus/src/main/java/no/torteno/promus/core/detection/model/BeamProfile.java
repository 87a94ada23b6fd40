/*
 * Declares the fan geometry a detection model needs: the beam count, the last beam index and a
 * beam's point at a range.
 */
package no.torteno.promus.core.detection.model;

import no.torteno.tools.math.geometry.Vector3;

/**
 * The beams of a ping's fan: how many there are, and where a beam reaches at a range. Beam indices
 * are base 1, so the last is the count.
 */
public interface BeamProfile {

    int getBeamCount();

    int getLastBeamIndex();

    /**
     * The point of the beam at the range, in the transducer's frame.
     */
    Vector3 getPoint(float range, int beam);
}
