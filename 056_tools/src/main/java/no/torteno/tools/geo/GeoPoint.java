/*
 * Immutable geographic position holding longitude and latitude in degrees, with x and y accessors
 * for code that treats positions as plane points.
 */
package no.torteno.tools.geo;

import java.awt.geom.Point2D;

/**
 * A geographic position in degrees: x is the longitude, y the latitude. An unknown position has
 * NaN coordinates.
 */
public final class GeoPoint {
    private final double longitude;
    private final double latitude;

    /**
     * An unknown position.
     */
    public GeoPoint() {
        // NaN coordinates make any distance or offset computed from this point NaN as well.
        this(Double.NaN, Double.NaN);
    }

    public GeoPoint(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * The longitude.
     */
    public double getX() {
        return longitude;
    }

    /**
     * The latitude.
     */
    public double getY() {
        return latitude;
    }

    /** The longitude as x and the latitude as y, for drawing positions in degrees. */
    public Point2D toPoint2D() {
        // A new mutable point on each call, so changing it doesn't change this position.
        return new Point2D.Double(longitude, latitude);
    }
}
