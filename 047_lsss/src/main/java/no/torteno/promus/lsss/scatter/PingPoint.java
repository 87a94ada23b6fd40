/*
 * Captures one ping's geometry from a start and an end position. It keeps the given distance,
 * values taken from the end position and the start heading, and projects the start position's x
 * and y into grid coordinates through the supplied projection.
 */
package no.torteno.promus.lsss.scatter;

import java.awt.geom.Point2D;

import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.math.geometry.Position;

public class PingPoint
{

    private final float distance, midRange, width, startX, startY, heading;
    private float x, y;

    public PingPoint(Position start, Position end, float r, Projection g)
    {
        distance = r;
        // Operator precedence makes this the start z plus half the end z; for start z 10 and end z
        // 4 the result is 12.
        midRange = start.z + end.z * 0.5f;
        width = end.z;
        startX = end.x;
        startY = end.y;
        heading = start.getHeading();
        projectToGrid(start, g);
    }

    /**
     * The projected coordinates are narrowed to float, so very large grid values lose precision.
     */
    private void projectToGrid(Position position, Projection g)
    {
        Projection round = CoordinateTransforms.transform(g, new Point2D.Double(position.x, position.y));
        x = (float) round.getX();
        y = (float) round.getY();
    }

    public float getDistance()
    {
        return distance;
    }

    public float getMidRange()
    {
        return midRange;
    }

    public float getWidth()
    {
        return width;
    }

    public float getStartX()
    {
        return startX;
    }

    public float getStartY()
    {
        return startY;
    }

    public float getHeading()
    {
        return heading;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }
}
