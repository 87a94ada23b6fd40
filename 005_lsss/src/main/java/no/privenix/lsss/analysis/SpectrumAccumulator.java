/*
 * Builds a histogram from grid data for one range. The first accumulate call fixes the bin layout
 * from the grid's smoothed spectrum, and every call adds the binned values of each slice of the
 * range. getMean, getSigma and getSlope read that histogram and return NaN until accumulate has
 * run at least once.
 */
package no.privenix.lsss.analysis;

import java.util.List;

import no.torteno.tools.math.p;
import no.torteno.tools.p.i;

import org.jetbrains.annotations.Nullable;

/**
 * Accumulates spectral data
 */
final class SpectrumAccumulator {
    private static final float BIN_WIDTH = 5000;
    private static final float SMOOTHING_STEP = 0.05f;
    private float startDepth;
    @Nullable
    private p histogram;
    @Nullable
    private i smoothedSpectrum;

    private int binCount;


    void accumulate(no.torteno.korona.data.e.a.a.b grid, i range) {
        // Only the first grid sets startDepth and binCount, and later grids reuse this layout. For
        // example, a d() of 20000 gives round(4) + 1 = 5 bins.
        if (histogram == null || smoothedSpectrum == null) {
            smoothedSpectrum = grid.H();
            smoothedSpectrum = smoothedSpectrum.m(SMOOTHING_STEP);
            startDepth = smoothedSpectrum.c;
            binCount = Math.round(smoothedSpectrum.d() / BIN_WIDTH) + 1;
            histogram = new p(binCount);
        }

        no.torteno.korona.computation.a.b slicer = new no.torteno.korona.computation.a.b(grid);
        float step = grid.T() * grid.J();
        List<i> sliceRanges = slicer.a(range, 2 * step, step, 2);
        for (i sliceRange : sliceRanges) {
            float[] valuesInDb = slicer.a(sliceRange, smoothedSpectrum);
            no.torteno.tools.math.b.a(valuesInDb, no.torteno.korona.data.e.a.a.g::E);
            float[] binned = no.torteno.tools.math.b.a(valuesInDb, binCount);
            histogram.a(binned, sliceRange.d());
        }
    }


    float getMean() {
        if (histogram == null)
            return Float.NaN;

        return no.torteno.tools.math.b.d(histogram.b());
    }


    float getSigma() {
        if (histogram == null)
            return Float.NaN;

        return no.torteno.tools.math.b.d(histogram.e());
    }


    float getSlope() {
        if (histogram == null)
            return Float.NaN;

        float[] individual = histogram.b();

        // Least-squares slope of the histogram values against bin position, with x = (startDepth +
        // i * BIN_WIDTH) / 1000. For example, startDepth 0 with three bins gives x = 0, 5, 10 and
        // meanX = 5.
        double meanX = 0;
        for (int i = 0; i < individual.length; i++) {
            float depth = startDepth + i * BIN_WIDTH;
            meanX += depth / 1000;
        }
        meanX /= individual.length;
        double meanY = getMean();

        double a = 0;
        double b = 0;
        for (int i = 0; i < individual.length; i++) {
            float depth = startDepth + i * BIN_WIDTH;
            double x = depth / 1000;
            double y = individual[i];
            a += (x - meanX) * (y - meanY);
            b += (x - meanX) * (x - meanX);
        }

        // With a single bin both sums are zero, and the result is NaN.
        return (float)(a / b);
    }
}
