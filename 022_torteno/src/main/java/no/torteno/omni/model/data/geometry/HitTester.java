package no.torteno.omni.model.data.geometry;

import java.awt.geom.Point2D;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.tools.geo.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * Places a ping on the earth: its origin is the transducer's position (the ship's position at the ping
 * moved by the transducer's alongship and athwartship offsets along the heading), and points around it are
 * projected to metres east and north of it, and back, on a plane touching the earth there.
 */
public final class HitTester {

    /** Metres per degree of latitude on a sphere of the earth's mean radius, 6371 km. */
    private static final double METRES_PER_DEGREE = Math.PI * 6_371_000 / 180;

    private final GeoPoint origin;
    private final Point2D scale;

    /**
     * @param reference the frame the view is tracking from, if any; a ping is placed the same way with or
     *                  without one, and the view finds the ping's origin in it with {@link #project}
     */
    public HitTester(ProfosTransducerSettings transducer, Ping ping, @Nullable HitTester reference) {
        GeoPoint ship = ping.getPosition().getPosition();
        double heading = Math.toRadians(ping.getPosition().getHeading());
        double along = transducer.alongOffset.getFloat();
        double athwart = transducer.athwartOffset.getFloat();
        double east = along * Math.sin(heading) + athwart * Math.cos(heading);
        double north = along * Math.cos(heading) - athwart * Math.sin(heading);
        scale = new Point2D.Double(METRES_PER_DEGREE * Math.cos(Math.toRadians(ship.getLatitude())),
                METRES_PER_DEGREE);
        origin = new GeoPoint(ship.getLongitude() + east / scale.getX(), ship.getLatitude() + north / scale.getY());
    }

    public GeoPoint getOrigin() {
        return origin;
    }

    /** Metres per degree of longitude (x) and latitude (y) at the origin. */
    public Point2D getScale() {
        return scale;
    }

    /** Metres east (x) and north (y) of the origin. */
    public Point2D project(GeoPoint point) {
        return new Point2D.Double((point.getLongitude() - origin.getLongitude()) * scale.getX(),
                (point.getLatitude() - origin.getLatitude()) * scale.getY());
    }

    public GeoPoint unproject(Point2D point) {
        return new GeoPoint(origin.getLongitude() + point.getX() / scale.getX(),
                origin.getLatitude() + point.getY() / scale.getY());
    }
}
