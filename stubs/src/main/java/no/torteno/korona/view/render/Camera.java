// Stand-in for the processing engine's view camera (no.torteno.korona.view.render): a plot and the colour scale it is rendered with.
package no.torteno.korona.view.render;

import no.torteno.korona.color.scale.ColorScale;
import no.torteno.tools.range.FloatInterval;

/**
 * Looks at a plot through a renderer; the renderer's colormap becomes the colour scale's, over Sv values
 * from -70 to -30 dB until the range is changed.
 */
public final class Camera {

    private final Plot plot = new Plot();
    private final ColorScale colorScale;

    public Camera() {
        colorScale = new ColorScale(null, FloatInterval.of(-70f, -30f));
    }

    public Plot getPlot() {
        return plot;
    }

    public void setRenderer(ColormapRenderer renderer) {
        colorScale.setColorMap(renderer.getColormap());
    }

    public ColorScale getColorScale() {
        return colorScale;
    }
}
