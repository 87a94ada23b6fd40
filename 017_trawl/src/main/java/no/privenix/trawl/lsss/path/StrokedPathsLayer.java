/*
 * Draws the two paths built by GearPathLayer, using a single stroke and colour taken from the
 * constants A.d and e.bi.
 */
package no.privenix.trawl.lsss.path;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.c.d.a.d;
import no.torteno.tools.p.A;
import no.torteno.tools.p.e;

final class StrokedPathsLayer extends d {

    private final Path2D.Float leftPath;
    private final Path2D.Float rightPath;

    StrokedPathsLayer(GearPathLayer layer, Path2D.Float upPath, Path2D.Float downPath) {
        super(layer);
        // upPath is stored as leftPath and downPath as rightPath.
        this.leftPath = upPath;
        this.rightPath = downPath;
    }

    @Override
    protected void a(Graphics2D g2) {
        g2.setStroke(A.d);
        g2.setColor(e.bi);
        // Both paths share the stroke and colour set just above.
        g2.draw(leftPath);
        g2.draw(rightPath);
    }

}
