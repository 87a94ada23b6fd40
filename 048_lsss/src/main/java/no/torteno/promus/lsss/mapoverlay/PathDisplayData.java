/*
 * Map display data that fills a path, such as the beam sector, in the shared highlight colour.
 */
package no.torteno.promus.lsss.mapoverlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.modules.OverlayDisplayData;

record PathDisplayData(Path2D.Float path) implements OverlayDisplayData {

    @Override
    public void draw(Graphics2D graphics) {
        graphics.setColor(PingHighlightOverlay.highlightColor);
        graphics.fill(path);
    }
}
