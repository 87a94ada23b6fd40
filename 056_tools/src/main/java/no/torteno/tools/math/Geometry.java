package no.torteno.tools.math;

import static java.lang.Math.cos;
import static java.lang.Math.sin;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public class Geometry {
    private Geometry() {
    }

    /**
     * The distance from a point to the line through origin along direction (of any length but 0).
     */
    public static float distanceToLine(Vector3 point, Vector3 direction, Vector3 origin) {
        return point.subtract(origin).cross(direction).length() / direction.length();
    }

    /**
     * The surface of the sphere with the given volume over the given surface: 1 for a sphere, less for any other
     * shape.
     */
    public static double shapeFactor(double volume, double surface) {
        return Math.cbrt(36 * Math.PI * volume * volume) / surface;
    }

    /**
     * theta is in radians from +x; the result is narrowed to float.
     */
    public static Vector2 polarToVector2(double r, double theta) {
        double x = r * cos(theta);
        double y = r * sin(theta);
        return new Vector2((float) x, (float) y);
    }

    /**
     * Converts a point given in spherical coordinates to Cartesian coordinates.
     * @param r radius
     * @param theta azimuth (0 pointing along +x axis)
     * @param phi zenith (0 pointing along +z axis)
     * @return vector in Cartesian coordinates: (x,y,z)
     */
    public static Vector3 sphericalToVector3(double r, double theta, double phi) {
        return toVector3(r, cos(theta), sin(theta), cos(phi), sin(phi));
    }

    /** The volume of a box with the given side lengths. */
    public static double boxVolume(Vector3 extent) {
        return (double) extent.x * extent.y * extent.z;
    }

    /** The point at distance r in the direction of the azimuth theta and the zenith angle phi: {@link #sphericalToVector3}. */
    public static Vector3 pointAt(double r, Angle theta, Angle phi) {
        return sphericalToVector3(r, theta.getRadians(), phi.getRadians());
    }

    /** The signed distance of a point from the plane through the origin with the given unit normal. */
    public static float signedDistance(Vector3 point, Vector3 origin, Vector3 normal) {
        return point.subtract(origin).dot(normal);
    }

    /** The signed distance of a point from the line through the origin with the given unit normal. */
    public static float signedDistance(Vector2 point, Vector2 origin, Vector2 normal) {
        return point.subtract(origin).dot(normal);
    }

    /** Two unit vectors at right angles to each other and to the given direction. */
    public static List<Vector3> perpendiculars(Vector3 direction) {
        Vector3 d = direction.normalize();
        // Crossing with the axis least aligned with the direction keeps the result well conditioned.
        Vector3 axis = Math.abs(d.x) <= Math.abs(d.y) && Math.abs(d.x) <= Math.abs(d.z) ? new Vector3(1, 0, 0)
                : Math.abs(d.y) <= Math.abs(d.z) ? new Vector3(0, 1, 0) : new Vector3(0, 0, 1);
        Vector3 first = d.cross(axis).normalize();
        return List.of(first, d.cross(first).normalize());
    }

    /** Whether a point lies in the triangle or on its edges. */
    public static boolean inTriangle(Vector2 p, Vector2 a, Vector2 b, Vector2 c) {
        float d1 = b.subtract(a).cross(p.subtract(a));
        float d2 = c.subtract(b).cross(p.subtract(b));
        float d3 = a.subtract(c).cross(p.subtract(c));
        boolean hasNegative = d1 < 0 || d2 < 0 || d3 < 0;
        boolean hasPositive = d1 > 0 || d2 > 0 || d3 > 0;
        return !(hasNegative && hasPositive);
    }

    /** The surface area of a box with the given edge lengths. */
    public static double boxSurfaceArea(Vector3 extent) {
        return 2.0 * ((double) extent.x * extent.y + (double) extent.y * extent.z + (double) extent.z * extent.x);
    }

    /**
     * Converts a point given by its range, azimuth (0 pointing along +x axis) and elevation above the xy-plane to
     * Cartesian coordinates.
     */
    public static Vector3 polarToCartesian(double r, double azimuth, double elevation) {
        return sphericalToVector3(r, azimuth, Math.PI / 2 - elevation);
    }


/**
     * Converts spherical coordinates given as phasors to Cartesian coordinates.
     * @param r radius
     * @param azimuth phasor of the angle around the z-axis (0 pointing along +x axis)
     * @param elevation phasor of the angle off the z-axis (0 pointing along +z axis)
     * @return vector in Cartesian coordinates: (x,y,z)
     */
    public static Vector3 rotateVector3(double r, Phasor azimuth, Phasor elevation) {
        return toVector3(r, azimuth.cos, azimuth.sin, elevation.cos, elevation.sin);
    }

    /**
     * Takes precomputed cosines and sines so phasor callers skip trigonometry. Elevation is
     * measured off +z, so its sine scales x and y: r = 2 with elevation 0 gives (0, 0, 2).
     */
    public static Vector3 toVector3(double r, double aCos, double aSin, double eCos, double eSin) {
        return new Vector3((float) (r * aCos * eSin),
                (float) (r * aSin * eSin),
                (float) (r * eCos));
    }

    /**
     * Converts vector to spherical coordinates.
     * Returned vector holds (r, azimuth, zenith) where:
     * <ul>
     * <li> r: is the distance to origin
     * <li> azimuth: rotation angle in the xy-plane off the x-axis, [-pi, pi]
     * <li> zenith: rotation angle off the z-axis, [0, pi]
     * </ul>
     *
     * @param v vector
     * @return spherical coordinates. (radius, azimuth angle, zenith angle) [rad]
     */
    public static Vector3 toSpherical(Vector3 v) {
        float r = v.length();
        double azimuth = Math.atan2(v.y, v.x);
        // A zero vector makes this 0/0, so zenith comes back NaN.
        double zenith = Math.acos(v.z / r);
        return new Vector3(r, (float) azimuth, (float) zenith);
    }

    /**
     * Intersects the infinite lines through both segments, so the point may lie outside either
     * segment. Returns null when the lines are parallel or coincident, or one has equal end
     * points, since the denominator is then zero.
     */
    @Nullable
    public static Point2D lineIntersection(Line2D line1, Line2D line2) {
        Point2D p1 = line1.getP1();
        Point2D p2 = line1.getP2();

        Point2D p3 = line2.getP1();
        Point2D p4 = line2.getP2();

        double denominator;
        double numerator1;
        double resultX;
        double resultY;

        numerator1 = (p4.getX() - p3.getX()) * (p1.getY() - p3.getY()) - (p4.getY() - p3.getY()) * (p1.getX() - p3.getX());
        denominator = (p4.getY() - p3.getY()) * (p2.getX() - p1.getX()) - (p4.getX() - p3.getX()) * (p2.getY() - p1.getY());

        if (denominator != 0) {
            // numerator1 / denominator is the position along line1: 0 at P1, 1 at P2.
            resultX = p1.getX() + (numerator1 / denominator) * (p2.getX() - p1.getX());
            resultY = p1.getY() + (numerator1 / denominator) * (p2.getY() - p1.getY());
            return new Point2D.Double(resultX, resultY);
        } else {
            return null;
        }
    }
}
