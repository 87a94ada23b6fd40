/*
 * Builds JFreeChart renderers that draw lines with a square marker at each data point.
 */
package no.torteno.tools.axis;

import java.awt.geom.Rectangle2D;

import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

/**
 * Renderers that mark each point of a series.
 */
public final class Markers {

    private Markers() {
    }

    /** Lines through the points, each point marked with a square of the given size in pixels. */
    public static XYItemRenderer ofSize(int size) {
        StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES,
                ChartUtil.defaultTooltip());
        // The square is centred on the point: a size of 6 spans -3 to 3 on both axes.
        renderer.setDefaultShape(new Rectangle2D.Double(-size / 2.0, -size / 2.0, size, size));
        // Turned off so every series uses this one square instead of a different shape chosen per
        // series.
        renderer.setAutoPopulateSeriesShape(false);
        return renderer;
    }
}
