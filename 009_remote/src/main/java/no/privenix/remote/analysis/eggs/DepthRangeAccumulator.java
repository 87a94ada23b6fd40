/*
 * Collects, for one depth interval, the cell values of an echogram channel over successive pings,
 * plus a broadband spectrum estimate, and condenses them into a LayerStatistics.
 * EggsAndLarvaeModule feeds it once per ping through accumulate. It calls summarize once per time
 * step and then replaces the accumulator with a fresh instance.
 */
package no.privenix.remote.analysis.eggs;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.tools.math.RunningVariance;
import no.torteno.tools.range.FloatInterval;

class DepthRangeAccumulator {
    final FloatInterval range;
    private double sum;
    private int count;
    private final RunningVariance stats = new RunningVariance();
    private final SpectrumEstimator spectrum = new SpectrumEstimator();

    DepthRangeAccumulator(FloatInterval range) {
        this.range = range;
    }

    void accumulate(ChannelData data, BroadbandData ping) {
        float[] cells = data.getValues();
        int startIndex = data.indexOfDepth(range.lo);
        int endIndex = data.indexOfDepth(range.hi);
        // The cell at endIndex is excluded, so the loop covers indices from startIndex up to
        // endIndex minus one.
        for (int i = startIndex; i < endIndex; i++) {
            float linear = cells[i];
            this.sum += linear;
            this.stats.add(linear);
            this.count++;
        }
        // The spectrum is updated on every call, even when the interval covers no cells.
        spectrum.update(ping, this.range);
    }

    LayerStatistics summarize() {
        // With zero or one value there is no spread to report, so all five outputs are NaN, the
        // spectrum ones included.
        if (count <= 1) {
            return new LayerStatistics(Float.NaN, Float.NaN, Float.NaN, Float.NaN, Float.NaN);
        }
        double mean = sum / count;
        double variance = stats.variance();
        float meanSADb = (float) mean;
        // Sigma is the square root of stats.variance(); no unit conversion is applied.
        float meanRMSADb = (float) Math.sqrt(variance);

        float spectreMean = spectrum.getMean();
        float spectreSigma = spectrum.getStdDev();
        float slope = spectrum.getSlope();
        return new LayerStatistics(meanSADb, meanRMSADb, spectreMean, spectreSigma, slope);
    }
}
