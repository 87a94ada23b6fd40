// Stand-in for the processing engine's ping transform: where the vessel (platform) is and how it is turned at a ping.
package no.torteno.korona.data.util.transform;

import java.time.Instant;

import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

/**
 * World coordinates are metres east (x) and north (y) of the base ping's position, z up. The vessel is turned about z
 * by its heading (PIN0, degrees clockwise from north; 0 when the ping has none); a ping without a position lies at the
 * base.
 */
public class PingTransform {
    private static final double METRES_PER_DEGREE = 1852 * 60;

    private final Ping base;

    public PingTransform(Ping base) {
        this.base = base;
    }

    /** The same turns, with world coordinates measured from the given position instead of the base ping's. */
    public PingTransform at(GeoPoint origin) {
        Ping originPing = new Ping(Instant.EPOCH);
        originPing.setPosition(origin);
        return new PingTransform(originPing);
    }

    /** The vessel's turn at the ping. */
    protected Rotation rotationFor(Ping ping) {
        Pin0Datagram pin0 = ping.get(Pin0Datagram.class);
        return Rotation.fromAxisAngle(pin0 == null ? 0 : -pin0.heading, new Vector3(0, 0, 1));
    }

    /** From vessel to world coordinates at the ping. */
    public Transform getTransform(Ping ping) {
        return new Transform(offset(ping), rotationFor(ping));
    }

    /** The transform at the base ping. */
    public Transform getBaseTransform(Ping ping) {
        return getTransform(base);
    }

    /** The vessel's turn alone, at the base's position. */
    public Transform getSteeringTransform(Ping ping) {
        return new Transform(Vector3.ORIGIN, rotationFor(ping));
    }

    private Vector3 offset(Ping ping) {
        GeoPoint at = ping.getPosition();
        GeoPoint origin = base.getPosition();
        if (at == null || origin == null) {
            return Vector3.ORIGIN;
        }
        double north = (at.getLatitude() - origin.getLatitude()) * METRES_PER_DEGREE;
        double east = (at.getLongitude() - origin.getLongitude()) * METRES_PER_DEGREE
                * Math.cos(Math.toRadians(origin.getLatitude()));
        return new Vector3((float) east, (float) north, 0);
    }
}
