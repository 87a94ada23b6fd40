/*
 * Map display data that fills a circle in the shared highlight colour; a click counts as a hit
 * when the click rectangle overlaps the circle.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.OverlayDisplayData;

record CircleDisplayData(Ellipse2D circle) implements OverlayDisplayData {

    @Override
    public void draw(Graphics2D graphics) {
        graphics.setColor(PingHighlightOverlay.highlightColor);
        graphics.fill(circle);
    }

    @Override
    public boolean intersects(Rectangle2D clickRect) {
        return circle.intersects(clickRect);
    }
}
