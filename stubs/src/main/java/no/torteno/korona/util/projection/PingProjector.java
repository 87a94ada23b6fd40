// Stand-in for the processing engine's ping projector: places pings in the coordinates of a reference ping.
package no.torteno.korona.util.projection;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Places pings in one frame: x east, y north of the reference, z up.
 */
public interface PingProjector {

    /** From the vessel's coordinates at the ping to the frame's. */
    Transform getPingTransform(Ping ping);

    /** The vessel's point at the ping, the given depth below it, in the frame. */
    Vector3 project(PingIndex index, float depth);
}
