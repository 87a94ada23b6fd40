/*
 * Paints histogram bars with antialiasing off. Each bar is made a tenth of a pixel wider, and
 * JFreeChart's standard XY bar painter then draws it.
 */
package no.torteno.tools.chart;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.ui.RectangleEdge;

class FlatBarPainter extends StandardXYBarPainter {

    @Override public void paintBar(Graphics2D g2, XYBarRenderer renderer, int row, int column, RectangularShape bar, RectangleEdge base) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // The extra 0.1 width makes neighbouring bars overlap slightly, so no hairline gap shows
        // between them when their edges fall between pixels.
        super.paintBar(g2, renderer, row, column, new Rectangle2D.Double(bar.getX(), bar.getY(), bar.getWidth() + .1, bar.getHeight()), base);
    }

}
