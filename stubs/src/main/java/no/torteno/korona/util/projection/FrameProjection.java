// Stand-in for the processing engine's projection of a frame of pings: local metres around a reference position.
package no.torteno.korona.util.projection;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Local coordinates are metres east (x) and north (y) of the reference position, z up.
 */
public interface FrameProjection {
    /** From the vessel's coordinates at the ping to local coordinates. */
    Transform getPingTransform(Ping ping);

    /** The position of a local point. */
    GeoPoint toGeo(Vector3 point);

    /** The local point of a position, at the given height. */
    Vector3 toCartesian(GeoPoint position, float z);

    /** The reference position, or null when the frame has none. */
    @Nullable
    GeoPoint getReferencePoint();
}
