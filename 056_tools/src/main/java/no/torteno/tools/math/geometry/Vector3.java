/*
 * Holds three final float components, so every arithmetic method returns a new Vector3 and one
 * instance, such as ORIGIN, can be used by many callers. Most methods work component by component;
 * length and normalize build on dot, and rotate chains three single-axis turns, each feeding the
 * next.
 */
package no.torteno.tools.math.geometry;

import java.awt.geom.Point2D;

/**
 * An immutable vector, or point, in three dimensions.
 */
public class Vector3 {

    public final float x;
    public final float y;
    public final float z;

    public static final Vector3 ORIGIN = new Vector3(0, 0, 0);

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The point in the z = 0 plane. */
    public Vector3(Point2D point) {
        // Point2D gives doubles, which are narrowed to float here and may lose precision.
        this((float) point.getX(), (float) point.getY(), 0);
    }

    /** The x and y of this point, dropping z. */
    public Point2D toPoint2D() {
        return new Point2D.Float(x, y);
    }

    public Vector3 subtract(Vector3 v) {
        return new Vector3(x - v.x, y - v.y, z - v.z);
    }

    public float dot(Vector3 v) {
        return x * v.x + y * v.y + z * v.z;
    }

    public Vector3 cross(Vector3 v) {
        // Right-handed: (1, 0, 0) crossed with (0, 1, 0) gives (0, 0, 1).
        return new Vector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    public float length() {
        // dot(this) is the squared length; the root is taken in double and narrowed back.
        return (float) Math.sqrt(dot(this));
    }

    /** The direction of the vector's x-y part in degrees, clockwise from the y axis (0 to 360). */
    public float getDirection() {
        // atan2 takes x before y, so it measures from the y axis toward x: (1, 0) gives 90, (0,
        // -1) gives 180, and (-1, 0) gives -90, which is raised to 270.
        double degrees = Math.toDegrees(Math.atan2(x, y));
        return (float) (degrees < 0 ? degrees + 360 : degrees);
    }

    /**
     * Turns this vector about the x, y and z axes, in that order, by the angles (radians) held in the
     * orientation's components; counterclockwise when the axis points at the viewer.
     */
    public Vector3 rotate(Vector3 orientation) {
        double cx = Math.cos(orientation.x), sx = Math.sin(orientation.x);
        double cy = Math.cos(orientation.y), sy = Math.sin(orientation.y);
        double cz = Math.cos(orientation.z), sz = Math.sin(orientation.z);
        // About x first: x stays, while y1 and z1 are turned; y1 then passes through the y step
        // unchanged.
        double y1 = cx * y - sx * z, z1 = sx * y + cx * z;
        double x2 = cy * x + sy * z1, z2 = -sy * x + cy * z1;
        // Last about z: turning (1, 0, 0) by (0, 0, pi/2) gives about (0, 1, 0).
        return new Vector3((float) (cz * x2 - sz * y1), (float) (sz * x2 + cz * y1), (float) z2);
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public Vector3 add(Vector3 v) {
        return new Vector3(x + v.x, y + v.y, z + v.z);
    }

    public Vector3 add(float dx, float dy, float dz) {
        return new Vector3(x + dx, y + dy, z + dz);
    }

    public Vector3 scale(float f) {
        return new Vector3(x * f, y * f, z * f);
    }

    /** Each component scaled by its own factor. */
    public Vector3 scale(float sx, float sy, float sz) {
        return new Vector3(x * sx, y * sy, z * sz);
    }

    /** The components' absolute values. */
    public Vector3 abs() {
        return new Vector3(Math.abs(x), Math.abs(y), Math.abs(z));
    }

    /**
     * The unit vector in this direction; the zero vector gives NaN components.
     */
    public Vector3 normalize() {
        return scale(1 / length());
    }

    /**
     * The z component of the cross product, which is the whole of it for vectors in the xy plane.
     */
    public float perpDot(Vector3 v) {
        // (1, 0, 0) against (0, 1, 0) gives 1 and the reverse order gives -1, so the sign tells
        // which side of this vector v lies on.
        return x * v.y - y * v.x;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Vector3 v && x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Float.hashCode(x) + Float.hashCode(y)) + Float.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
