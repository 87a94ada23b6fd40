/*
 * Counts (x, y) pairs into a fixed grid of equal-width cells, whose lower corner and size come
 * from each range after floorToStep with that axis's bin width. add maps coordinates to cell
 * indices through xBinIndex and yBinIndex, while increment takes indices directly. Both silently
 * drop anything outside the grid. getCounts returns the live array, so callers see later
 * additions.
 */
package no.torteno.tools.math;

import static java.lang.Math.floor;

import no.torteno.tools.range.FloatInterval;

public class Histogram2D {
    private final float xMin;
    private final float xBinWidth;
    private final float yMin;
    private final float yBinWidth;
    private final int[][] counts;

    public Histogram2D(FloatInterval xRange, float xBinWidth, FloatInterval yRange, float yBinWidth) {
        // Snap histogram to the range multiple of the bin width
        FloatInterval xr = xRange.floorToStep(xBinWidth);
        this.xMin = xr.lo;
        this.xBinWidth = xBinWidth;
        FloatInterval yr = yRange.floorToStep(yBinWidth);
        this.yMin = yr.lo;
        this.yBinWidth = yBinWidth;
        // Cells per axis are the snapped width over the bin width, rounded: a width of 10 with bin
        // width 2.5 gives 4. The first array index is x.
        this.counts = new int[Math.round(xr.width() / xBinWidth)]
            [Math.round(yr.width() / yBinWidth)];
    }

    public float getXMin() {
        return xMin;
    }

    public float getXBinWidth() {
        return xBinWidth;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYBinWidth() {
        return yBinWidth;
    }

    public int[][] getCounts() {
        return counts;
    }

    public int xBinIndex(float v) {
        // floor rather than an int cast keeps values just below xMin out of bin 0: (-0.5) / 1
        // floors to -1, which add rejects, while a cast would give 0.
        return (int) floor((v - xMin) / xBinWidth);
    }

    public int yBinIndex(float v) {
        return (int) floor((v - yMin) / yBinWidth);
    }

    public void add(float x, float y) {
        int i = xBinIndex(x);
        if (i < 0 || i >= counts.length) {
            return;
        }
        int[] row = counts[i];
        int j = yBinIndex(y);
        if (j < 0 || j >= row.length) {
            return;
        }
        ++row[j];
    }

    public void increment(int i, int j) {
        if (i < 0 || i >= counts.length) {
            return;
        }
        int[] row = counts[i];
        if (j < 0 || j >= row.length) {
            return;
        }
        ++row[j];
    }
}
