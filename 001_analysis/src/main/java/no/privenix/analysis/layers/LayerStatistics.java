package no.privenix.analysis.layers;

import java.util.List;

import no.torteno.korona.computation.broadband.BroadbandSvByFrequency;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.math.OnlineAverageAndVariance;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * Accumulates the Sv spectrum of broadband data within a depth range.
 */
final class LayerStatistics {
    private static final float BIN_WIDTH = 5000f;
    private static final float SHRINK_FRACTION = 0.05f;

    private float startFrequency;
    private @Nullable OnlineAverageAndVariance stats;
    private @Nullable FloatRange frequencyRange;
    private int binCount;
    
    /**
     * Updates the frequency spectrum accumulator with the given broadband data.
     *
     * @param pd the broadband data
     * @param depthRange the depth range to analyze
     */
    void accumulate(BroadbandData pd, FloatRange depthRange) {
        // The first call fixes the bins from that data's frequency range. Later data is computed
        // over that same range and resampled into the same bins.
        if (stats == null || frequencyRange == null) {
            frequencyRange = pd.getFrequencyRange();
            frequencyRange = frequencyRange.shrinkByFraction(SHRINK_FRACTION);
            startFrequency = frequencyRange.min();

            // For example, a 40000 Hz span gives 40000 / 5000 + 1 = 9 bins, one per 5 kHz step
            // including both ends.
            binCount = Math.round(frequencyRange.getSize() / BIN_WIDTH) + 1;
            stats = new OnlineAverageAndVariance(binCount);
        }
        
        BroadbandSvByFrequency sv = new BroadbandSvByFrequency(pd);
        // For example, 1500 m/s × 0.001 s gives 1.5 m.
        float averageLength = pd.getSoundVelocity() * pd.getPulseDuration();
        List<FloatRange> depthRanges = sv.windowDepthRanges(
                depthRange,
                2*averageLength,
                averageLength,
                2
        );
        for (FloatRange range : depthRanges) {
            float[] frequency = sv.calculate(range, frequencyRange);
            // Values are converted to log Sv before accumulation, so the means are means of log
            // values.
            ArrayMath.map(frequency, PowerData::svToLogSv);
            // Resampling to binCount makes every window's spectrum the same length as the
            // accumulator.
            float[] r = ArrayMath.fourierResample(frequency, binCount);
            stats.update(r, range.getSize());
        }
    }
    
    /**
     * Returns the mean of the accumulated frequency averages.
     *
     * @return mean logarithmic backscatter across all bins
     */
    float mean() {
        // NaN is returned until broadband data has been accumulated.
        if (stats == null) {
            return Float.NaN;
        }
        return ArrayMath.mean(stats.getMeans());
    }
    
    /**
     * Returns the average standard error across the accumulated frequency bins.
     *
     * @return mean standard error
     */
    float meanStdErr() {
        if (stats == null) {
            return Float.NaN;
        }
        return ArrayMath.mean(stats.getStdErrs());
    }
    
    /**
     * Computes the least-squares slope of mean logarithmic backscatter versus frequency in kHz.
     *
     * @return regression slope, or NaN when no spectrum has been accumulated
     */
    float computeSlope() {
        if (stats == null) {
            return Float.NaN;
        }
        
        float[] lss = stats.getMeans();
        
        // x is the mean bin frequency in kHz, with bin i at startFrequency + i × 5000 Hz. For
        // example, a start of 38000 Hz gives 38, 43, 48 kHz.
        double x = 0;
        for (int i = 0; i < lss.length; i++) {
            x += ((startFrequency + i * BIN_WIDTH) / 1000f);
        }
        x /= lss.length;
        
        // y equals mean(), the average of the bin means.
        double y = mean();
        
        double Sxy = 0f;
        double Sxx = 0f;
        for (int i=0; i < lss.length; i++) {
            float f = (startFrequency + i * BIN_WIDTH) / 1000f;
            float mean = lss[i];
            Sxy += (f - x) * (mean - y);
            Sxx += (f - x) * (f - x);
        }
        // With a single bin, Sxy and Sxx are both zero, so the result is NaN.
        return (float) (Sxy / Sxx);
    }

}
