/*
 * Copies all three components of a position on creation. Latitude and longitude read x and y, and
 * z is kept as given.
 */
package no.torteno.tools.math.geometry;

/**
 * A geographic reference position kept as a vector: x is the latitude and y the longitude, in degrees.
 */
public class GeoReference extends Vector3 {

    public GeoReference(Vector3 position) {
        super(position.x, position.y, position.z);
    }

    public double getLatitude() {
        return x;
    }

    public double getLongitude() {
        return y;
    }
}
