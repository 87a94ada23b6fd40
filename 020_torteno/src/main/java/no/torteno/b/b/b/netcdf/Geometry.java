/*
 * Turns beam direction vectors into azimuth and elevation in degrees and gives the steps between
 * neighbouring beams, which PingReader uses to lay out a ping's angle range.
 */
package no.torteno.b.b.b.netcdf;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Angles of beam direction vectors (x forward, y starboard, z down), in degrees.
 */
final class Geometry {

    private Geometry() {
    }

    /** The azimuth of a direction, from x towards y. */
    static double angle(Vector3 v) {
        return Math.toDegrees(Math.atan2(v.y, v.x));
    }

    /** The elevation of a direction below the horizontal plane. */
    static double value(Vector3 v) {
        return Math.toDegrees(Math.atan2(v.z, Math.hypot(v.x, v.y)));
    }

    /** The azimuth step from a to b, -180 to 180. */
    static double spacing(Vector3 a, Vector3 b) {
        double step = angle(b) - angle(a);
        // The step is wrapped across the ±180 seam. For example, angles 170 and -170 give a step
        // of -340, round(-0.944) is -1, so the result is 20.
        return step - 360 * Math.round(step / 360);
    }

    /** The elevation step from a to b. */
    static double difference(Vector3 a, Vector3 b) {
        return value(b) - value(a);
    }

    static float mean(float a, float b) {
        return (a + b) / 2;
    }
}
