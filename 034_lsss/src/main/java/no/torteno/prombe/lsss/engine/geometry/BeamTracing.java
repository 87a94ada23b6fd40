/*
 * Turns a point in the fan's plane into a 3D point: the plane's x stays x, its y becomes z, and y
 * is set to 0.
 */
package no.torteno.prombe.lsss.engine.geometry;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Points of a ping's fan in the vessel's coordinates: x across, z up from the transducer.
 */
public final class BeamTracing {
    private BeamTracing() {
    }

    /**
     * The bottom point of a beam of the ping, given in the fan's plane (across, up; from the beam's bottom range and
     * angle); null when the point is not a number (a beam without a bottom).
     */
    @Nullable
    public static Vector3 intersectBottom(Ping ping, Vector2 fanPoint) {
        // If either coordinate is NaN the result is null; for example, (3, -12) gives (3, 0, -12).
        if (Float.isNaN(fanPoint.x) || Float.isNaN(fanPoint.y)) {
            return null;
        }
        return new Vector3(fanPoint.x, 0, fanPoint.y);
    }
}
