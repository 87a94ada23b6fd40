/*
 * Records a reference position projected into grid coordinates. Its depth is stored as the negated
 * z value, and its angle is taken from the ship's heading.
 */
package no.torteno.promus.lsss.scatter;

import java.awt.geom.Point2D;

import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.math.geometry.Position;

public class ReferencePoint
{

    private final float x;
    private final float y;
    private final float depth;
    private final float angle;

    public ReferencePoint(Projection g, Position refPoint, Position shipPos)
    {
        Projection round = CoordinateTransforms.transform(g, new Point2D.Double(refPoint.x, refPoint.y));
        x = (float) round.getX();
        y = (float) round.getY();
        // A z of -12 is stored as a depth of 12.
        depth = -refPoint.z;
        angle = shipPos.getHeading();
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getDepth()
    {
        return depth;
    }

    public float getAngle()
    {
        return angle;
    }
}
