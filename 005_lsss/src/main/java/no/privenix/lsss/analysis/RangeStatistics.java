/*
 * Accumulates the samples of one depth range over a bucket and reduces them to a RangeSummary.
 * CsvResultWriter replaces each instance after summarizing it, so no instance is reused across
 * buckets.
 */
package no.privenix.lsss.analysis;

import no.torteno.korona.data.e.a.a.b;
import no.torteno.korona.data.e.a.a.g;
import no.torteno.tools.math.v;
import no.torteno.tools.p.i;

/**
 * Stores the data gathered for some range
 */
final class RangeStatistics {
    final i range;
    private double sum;
    private int count;
    private final v sampleStats = new v();
    private final SpectrumAccumulator spectrum = new SpectrumAccumulator();


    RangeStatistics(i range) {
        this.range = range;
    }


    void accumulate(g slice, b grid) {
        float[] sliceValues = slice.v();
        int start = slice.l(range.c);
        int end = slice.l(range.d);

        // Indices run from start up to but not including end. If end is not past start, no samples
        // are added, yet the spectrum still accumulates.
        for (int i = start; i < end; i++) {
            float value = sliceValues[i];
            sum += value;
            sampleStats.a(value);
            count++;
        }
        spectrum.accumulate(grid, range);
    }


    RangeSummary summarize() {
        // At least two samples are needed; with zero or one, every field of the summary is NaN.
        if (count <= 1)
            return new RangeSummary(Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);

        float sigma = (float)sampleStats.d();
        float mean = (float)sampleStats.b();
        float spectralMean = spectrum.getMean();
        float spectralSigma = spectrum.getSigma();
        float slope = spectrum.getSlope();
        return new RangeSummary(mean, sigma, spectralMean, spectralSigma, slope);
    }
}
