// Stand-in for the processing engine's colormap renderer (no.torteno.korona.view.render): draws a plot's values through a colormap.
package no.torteno.korona.view.render;

import no.torteno.korona.color.Colormap;

/**
 * Renders the values of a plot in the colours of a colormap.
 */
public final class ColormapRenderer {

    private final Plot plot;
    private final Colormap colormap;

    public ColormapRenderer(Plot plot, Colormap colormap) {
        this.plot = plot;
        this.colormap = colormap;
    }

    public Colormap getColormap() {
        return colormap;
    }
}
