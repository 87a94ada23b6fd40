// Stand-in for the processing engine's map layer of a plot (no.torteno.korona.view.map): the area the plot shows.
package no.torteno.korona.view.map;

import no.torteno.tools.range.FloatInterval;

/**
 * The x and y extent of the map under a plot.
 */
public final class MapLayer {

    private FloatInterval xRange = FloatInterval.of(0, 1);
    private FloatInterval yRange = FloatInterval.of(0, 1);

    public void setXRange(FloatInterval xRange) {
        this.xRange = xRange;
    }

    public void setYRange(FloatInterval yRange) {
        this.yRange = yRange;
    }
}
