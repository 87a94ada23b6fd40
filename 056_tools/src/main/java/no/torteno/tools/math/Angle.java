/*
 * Wraps a radian value, and every arithmetic method returns a new Angle.
 */
package no.torteno.tools.math;

/**
 * An angle in radians. Immutable.
 */
public final class Angle {
    private final double radians;

    public Angle(double radians) {
        this.radians = radians;
    }

    public static Angle ofDegrees(double degrees) {
        // For example, ofDegrees(180) holds Math.PI radians.
        return new Angle(Math.toRadians(degrees));
    }

    public double getRadians() {
        return radians;
    }

    public Angle plus(Angle other) {
        return new Angle(radians + other.radians);
    }

    public Angle minus(Angle other) {
        return new Angle(radians - other.radians);
    }

    @Override
    public boolean equals(Object o) {
        // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, which matches
        // Double.hashCode below.
        return o instanceof Angle other && Double.compare(radians, other.radians) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(radians);
    }
}
