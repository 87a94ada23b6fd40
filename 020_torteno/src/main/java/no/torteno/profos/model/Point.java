/*
 * Holds an immutable pair of doubles, read either as polar angle and radius or as plane x and y.
 * getX returns the angle and getY the radius, so no conversion happens between the two views.
 */
package no.torteno.profos.model;

/**
 * A point in polar grid units: the angle in sectors and the radius in rings (x and y of a plane
 * point in the same units).
 */
public class Point
{
    private final double angle;
    private final double radius;

    public Point(final double angle, final double radius)
    {
        this.angle = angle;
        this.radius = radius;
    }

    public double getAngle()
    {
        return angle;
    }

    public double getRadius()
    {
        return radius;
    }

    public double getX()
    {
        return angle;
    }

    public double getY()
    {
        return radius;
    }
}
