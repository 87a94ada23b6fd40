/*
 * Holds a rotation as a quaternion in double precision and converts it to and from axes, an axis
 * and angle, OpenGL matrices and bytes. Results handed to callers are floats, so rotate and
 * toMatrix round only at the end. Composition and inversion keep unit length only up to rounding,
 * and nothing renormalizes.
 */
package no.torteno.tools.math.geometry;

import java.nio.ByteBuffer;

/**
 * A rotation in 3D, held as a unit quaternion. Immutable.
 */
public final class Rotation {

    /**
     * w = 1 with a zero vector part, so it turns nothing.
     */
    public static final Rotation IDENTITY = new Rotation(1, 0, 0, 0);

    private final double w;
    private final double x;
    private final double y;
    private final double z;

    /**
     * Takes the components as they are, without normalizing; read relies on this to restore a
     * written rotation exactly.
     */
    private Rotation(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The rotation that turns the x, y and z axes onto the given orthonormal, right-handed axes.
     */
    public Rotation(Vector3 xAxis, Vector3 yAxis, Vector3 zAxis) {
        // Columns of the rotation matrix are the axes' images; the quaternion follows from its trace.
        double m00 = xAxis.x, m10 = xAxis.y, m20 = xAxis.z;
        double m01 = yAxis.x, m11 = yAxis.y, m21 = yAxis.z;
        double m02 = zAxis.x, m12 = zAxis.y, m22 = zAxis.z;
        // For example, the standard axes give a trace of 3, s = 4 and the quaternion (1, 0, 0, 0).
        double trace = m00 + m11 + m22;
        double qw, qx, qy, qz;
        if (trace > 0) {
            double s = Math.sqrt(trace + 1) * 2;
            qw = s / 4; qx = (m21 - m12) / s; qy = (m02 - m20) / s; qz = (m10 - m01) / s;
        } else if (m00 > m11 && m00 > m22) {
            double s = Math.sqrt(1 + m00 - m11 - m22) * 2;
            qw = (m21 - m12) / s; qx = s / 4; qy = (m01 + m10) / s; qz = (m02 + m20) / s;
        } else if (m11 > m22) {
            double s = Math.sqrt(1 + m11 - m00 - m22) * 2;
            qw = (m02 - m20) / s; qx = (m01 + m10) / s; qy = s / 4; qz = (m12 + m21) / s;
        } else {
            double s = Math.sqrt(1 + m22 - m00 - m11) * 2;
            qw = (m10 - m01) / s; qx = (m02 + m20) / s; qy = (m12 + m21) / s; qz = s / 4;
        }
        this.w = qw;
        this.x = qx;
        this.y = qy;
        this.z = qz;
    }

    /**
     * Turns by the angle, counterclockwise when the axis points at the viewer.
     *
     * @param degrees angle in degrees
     * @param axis axis of any non-zero length
     */
    public static Rotation fromAxisAngle(double degrees, Vector3 axis) {
        double length = axis.length();
        double half = Math.toRadians(degrees) / 2;
        // Dividing by the length gives the vector part of a unit axis: axis (0, 0, 2) at 90
        // degrees gives (cos 45°, 0, 0, sin 45°).
        double s = Math.sin(half) / length;
        return new Rotation(Math.cos(half), axis.x * s, axis.y * s, axis.z * s);
    }

    /**
     * The shortest turn that takes the direction of from onto the direction of to (both non-zero). Opposite
     * directions turn half a circle about an axis across from.
     */
    public static Rotation between(Vector3 from, Vector3 to) {
        Vector3 axis = from.cross(to);
        // atan2 of the cross product's length and the dot product gives the angle between the
        // vectors, from 0 to 180 degrees, without normalizing either one.
        double degrees = Math.toDegrees(Math.atan2(axis.length(), from.dot(to)));
        if (axis.length() == 0) {
            if (degrees == 0) {
                return IDENTITY;
            }
            // A zero cross product means the directions are the same or opposite. For opposite
            // ones, from is crossed with the unit axis of its smaller x or y component, which
            // cannot be parallel to it: (0, 0, 1) is crossed with (0, 1, 0), giving the axis (−1,
            // 0, 0).
            axis = from.cross(Math.abs(from.x) < Math.abs(from.y) ? new Vector3(1, 0, 0) : new Vector3(0, 1, 0));
        }
        return fromAxisAngle(degrees, axis);
    }

    public static Rotation fromDegrees(double degrees, Vector3 axis) {
        return fromAxisAngle(degrees, axis);
    }

    /**
     * This rotation after the other one: the result applies other first, then this.
     */
    public Rotation multiply(Rotation other) {
        // The quaternion product written out. For unit quaternions, a.multiply(b).rotate(v) equals
        // a.rotate(b.rotate(v)).
        return new Rotation(
            w * other.w - x * other.x - y * other.y - z * other.z,
            w * other.x + x * other.w + y * other.z - z * other.y,
            w * other.y - x * other.z + y * other.w + z * other.x,
            w * other.z + x * other.y - y * other.x + z * other.w);
    }

    public Rotation inverse() {
        // The conjugate, which is the inverse only for a unit quaternion.
        return new Rotation(w, -x, -y, -z);
    }

    public Vector3 rotate(Vector3 v) {
        // v + 2w (q x v) + 2 q x (q x v), with q the vector part.
        double cx = y * v.z - z * v.y;
        double cy = z * v.x - x * v.z;
        double cz = x * v.y - y * v.x;
        // c is q × v and cc is q × c. For example, 90 degrees about z, with w = z = √½, turns (1,
        // 0, 0) into (0, 1, 0).
        double ccx = y * cz - z * cy;
        double ccy = z * cx - x * cz;
        double ccz = x * cy - y * cx;
        return new Vector3((float) (v.x + 2 * (w * cx + ccx)), (float) (v.y + 2 * (w * cy + ccy)),
            (float) (v.z + 2 * (w * cz + ccz)));
    }

    /**
     * The rotation as a 4 x 4 matrix for OpenGL.
     */
    public Matrix4 toMatrix() {
        float xx = (float) (x * x);
        float yy = (float) (y * y);
        float zz = (float) (z * z);
        float xy = (float) (x * y);
        float xz = (float) (x * z);
        float yz = (float) (y * z);
        float wx = (float) (w * x);
        float wy = (float) (w * y);
        float wz = (float) (w * z);
        // Each group of four values is one column: the image of the x axis, then of the y axis,
        // then of the z axis, then an empty translation. For 90 degrees about z, the first column
        // is (0, 1, 0, 0).
        return new Matrix4(new float[]{
            1 - 2 * (yy + zz), 2 * (xy + wz), 2 * (xz - wy), 0,
            2 * (xy - wz), 1 - 2 * (xx + zz), 2 * (yz + wx), 0,
            2 * (xz + wy), 2 * (yz - wx), 1 - 2 * (xx + yy), 0,
            0, 0, 0, 1});
    }

    public Matrix4 matrix() {
        return toMatrix();
    }

    /** Reads a rotation as {@link #write} writes it. */
    public static Rotation read(ByteBuffer buffer) {
        // Reads 32 bytes in write's order, w, x, y, z, and advances the buffer's position.
        return new Rotation(buffer.getDouble(), buffer.getDouble(), buffer.getDouble(), buffer.getDouble());
    }

    /** Writes the quaternion: w, x, y and z as doubles. */
    public void write(ByteBuffer buffer) {
        buffer.putDouble(w).putDouble(x).putDouble(y).putDouble(z);
    }
}
