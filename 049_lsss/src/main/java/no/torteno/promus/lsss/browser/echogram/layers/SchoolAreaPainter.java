/*
 * Fills each given rectangle, in list order, with PelagicSchoolLayer's translucent green, keeping
 * the list it was built with.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.ui.Painter;

final class SchoolAreaPainter extends Painter {

    private final List<Rectangle2D> rects;

    SchoolAreaPainter(List<Rectangle2D> rects) {
        this.rects = rects;
    }

    @Override
    public void paint(Graphics2D g) {
        g.setColor(PelagicSchoolLayer.fillColor);
        rects.forEach(g::fill);
    }

}
