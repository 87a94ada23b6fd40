/*
 * Lets callers ask, ping by ping, for the transform that takes the ping's samples from transducer
 * to world coordinates.
 */
package no.torteno.promus.core.volume;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.math.geometry.Transform;

/**
 * Places a ping's samples in world coordinates.
 */
public interface ProjectionProvider {

    /** The placement of the given ping. */
    Projection forData(Ping ping);

    /** A ping's placement: from the transducer's coordinates to the world's. */
    interface Projection {
        Transform getTransform();
    }
}
