/*
 * Converts between geographic degrees and local metres on a spherical earth. scaleAt gives metres
 * per degree at a latitude. The two offset directions use that scale as a flat approximation
 * around an origin, which holds over short distances. distance gives the great-circle distance by
 * the haversine formula.
 */
package no.torteno.tools.geo;

import java.awt.geom.Point2D;

/**
 * Distances and scales on the earth, taken as a sphere.
 */
public final class GeoMath {

    /** The mean earth radius in metres. */
    public static final double EARTH_RADIUS = 6_371_000;

    private GeoMath() {
    }

    /**
     * Metres per degree at a position: x along a parallel (longitude), y along a meridian
     * (latitude).
     */
    public static GeoPoint scaleAt(GeoPoint position) {
        // About 111,195 metres per degree along any meridian: 6,371,000 times pi / 180.
        double perDegree = Math.toRadians(1) * EARTH_RADIUS;
        // Parallels shrink with cos(latitude): at latitude 60 a degree of longitude is about
        // 55,597 m.
        return new GeoPoint(perDegree * Math.cos(Math.toRadians(position.getLatitude())), perDegree);
    }

    /** The position the given metres east (x) and north (y) of a position, on a flat earth around it. */
    public static GeoPoint getApproximateGeoPoint(GeoPoint origin, Point2D metres) {
        GeoPoint scale = scaleAt(origin);
        // Example: 1000 m east at latitude 60 adds 1000 / 55,597, about 0.018 degrees of
        // longitude; near the poles the east scale nears zero, so east offsets give very large
        // longitude changes.
        return new GeoPoint(origin.getLongitude() + metres.getX() / scale.getX(),
                origin.getLatitude() + metres.getY() / scale.getY());
    }

    /** The position the given metres east (x) and north (y) of a position: {@link #getApproximateGeoPoint}. */
    public static GeoPoint offset(GeoPoint origin, Point2D metres) {
        return getApproximateGeoPoint(origin, metres);
    }

    /** The metres east (x) and north (y) of a position to another, on a flat earth around the first. */
    public static Point2D offset(GeoPoint origin, GeoPoint position) {
        GeoPoint scale = scaleAt(origin);
        // Undoes getApproximateGeoPoint for the same origin, using the scale at the origin and not
        // at the target.
        return new Point2D.Double((position.getLongitude() - origin.getLongitude()) * scale.getX(),
                (position.getLatitude() - origin.getLatitude()) * scale.getY());
    }

    /** The great-circle distance in metres between two positions. */
    public static double distance(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        // Rounding can push sqrt(h) just above 1, where asin would give NaN, so min caps it.
        // Example: one degree of longitude on the equator gives about 111,195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
