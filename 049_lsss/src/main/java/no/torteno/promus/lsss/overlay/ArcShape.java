/*
 * Holds one arc for SectorLayer as floats: its screen position, its extent and a rotation angle in
 * radians, narrowed from the doubles that SectorLayer computes.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.geom.Point2D;

final class ArcShape {
    
    final float x;
    final float y;
    final float width;
    final float height;
    final float angle;

    ArcShape(final Point2D position, final Point2D size, final double angle) {
        this.x = (float) position.getX();
        this.y = (float) position.getY();
        this.width = (float) size.getX();
        this.height = (float) size.getY();
        this.angle = (float) angle;
    }
    
}
