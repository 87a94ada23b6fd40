/*
 * One ping's ellipse in screen space as floats: centre, semi-axes, rotation in radians, and the
 * ping id that selection copies into MarkerLayer.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.geom.Point2D;

/**
 * Screen geometry of one ping in the MarkerLayer overlay
 */
class MarkerShape
{
    final float centerX;
    final float centerY;
    /**
     * Width and height are semi-axes; drawEntries doubles them to get the oval's box.
     */
    final float width;
    final float height;
    final float angle;
    final long id;

    MarkerShape(Point2D center,
                Point2D size,
                double angle,
                long id)
    {
        this.centerX = (float) center.getX();
        this.centerY = (float) center.getY();
        this.width = (float) size.getX();
        this.height = (float) size.getY();
        this.angle = (float) angle;
        this.id = id;
    }
}
