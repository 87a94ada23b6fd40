// Stand-in for the processing engine's local projection: a flat earth around a reference position.
package no.torteno.korona.util.projection;

import java.awt.geom.Point2D;

import no.torteno.korona.data.datagram.Pin0Datagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * The vessel (x forward, y athwart, z up) is turned about z to its heading (PIN0, degrees clockwise from north; 0 when
 * the ping has none); a ping without a position, or a projection without a reference, lies at the origin.
 */
public class LocalProjection implements FrameProjection {
    @Nullable
    private final GeoPoint origin;

    /**
     * @param origin the reference position; null takes the first ping's of the frame
     */
    public LocalProjection(DataFileSet frame, @Nullable GeoPoint origin) {
        this.origin = origin != null || frame.isEmpty() ? origin
                : frame.getPingIndices().getFirst().getGeographicalPosition();
    }

    @Override
    public Transform getPingTransform(Ping ping) {
        Pin0Datagram pin0 = ping.get(Pin0Datagram.class);
        // The vessel's x axis (forward; its fans lie athwart, along y) turned to the heading: north at 0, east at 90.
        Rotation heading = Rotation.fromAxisAngle(90 - (pin0 == null ? 0 : pin0.heading), new Vector3(0, 0, 1));
        GeoPoint at = ping.getPosition();
        Vector3 offset = Vector3.ORIGIN;
        if (at != null && origin != null) {
            Point2D metres = GeoMath.offset(origin, at);
            offset = new Vector3((float) metres.getX(), (float) metres.getY(), 0);
        }
        return new Transform(offset, heading);
    }

    @Override
    public GeoPoint toGeo(Vector3 point) {
        return origin == null ? new GeoPoint(Double.NaN, Double.NaN)
                : GeoMath.offset(origin, new Point2D.Double(point.x, point.y));
    }

    @Override
    public Vector3 toCartesian(GeoPoint position, float z) {
        if (origin == null) {
            return new Vector3(0, 0, z);
        }
        Point2D metres = GeoMath.offset(origin, position);
        return new Vector3((float) metres.getX(), (float) metres.getY(), z);
    }

    @Override
    @Nullable
    public GeoPoint getReferencePoint() {
        return origin;
    }
}
