package no.torteno.tools.math;

import static java.lang.Math.floor;

import no.torteno.tools.range.FloatInterval;

/**
 * Lower includes values equaling edge, upper excludes.
 */
public class LinearHistogram {
    private final float min;
    private final float binWidth;
    private final int[] counts;
    private int underflow;
    private int overflow;

    private LinearHistogram(float min, float binWidth, int n) {
        this.min = min;
        this.binWidth = binWidth;
        this.counts = new int[n];
    }

    public static LinearHistogram createWithBinWidth(FloatInterval range, float binWidth) {
        // Snap histogram to multiples of the bin width
        FloatInterval r = range.floorToStep(binWidth);
        // Bin count is the snapped width over binWidth, rounded: width 10 with binWidth 2.5 gives
        // 4 bins.
        int n = Math.round(r.width() / binWidth);
        return new LinearHistogram(r.lo, binWidth, n);
    }

    /**
     * binWidth is the range width over binCount: [0, 10] with 4 bins gives 2.5.
     */
    public static LinearHistogram createWithBinCount(FloatInterval range, int binCount) {
        return new LinearHistogram(range.lo, range.width() / binCount, binCount);
    }

    public float getMin() {
        return min;
    }

    public float getBinWidth() {
        return binWidth;
    }

    public int[] getCounts() {
        return counts;
    }

    public int getUnderflow() {
        return underflow;
    }

    public int getOverflow() {
        return overflow;
    }

    public int binIndex(float v) {
        // floor rather than a cast, so values just below min give -1 and count as underflow: min
        // 0, width 2 and v = -0.5 give -1, not 0.
        return (int) floor((v - min) / binWidth);
    }

    /**
     * Takes a float so fractional bins work: 2.5 is the middle of bin 2.
     */
    public float binLowerEdge(float bin) {
        return min + bin * binWidth;
    }

    public int countAt(float v) {
        int i = binIndex(v);
        if (i < 0) {
            return underflow;
        }
        if (i >= counts.length) {
            return overflow;
        }
        return counts[i];
    }

    public void add(double value) {
        addValue((float) value);
    }

    public void addValue(float d) {
        int i = binIndex(d);
        if (i < 0) {
            ++underflow;
        } else if (i >= counts.length){
            ++overflow;
        } else {
            ++counts[i];
        }
    }

    public long total() {
        // Includes underflow and overflow, so quantiles are taken over every added value.
        long t = underflow + overflow;
        for (int c : counts) {
            t += c;
        }
        return t;
    }

    /**
     * Find index of the bin enclosing the lower quantile q, starting from the bottom of the range.
     * @param quantile quantile between 0 and 0.5
     * @return histogram bin
     */
    public int lowerQuantileIndex(double quantile) {
        if (quantile < 0 || quantile > 0.5) {
            throw new IllegalArgumentException("Invalid quantile: " + quantile);
        }
        // Start with underflow bin
        double limit = quantile * total();
        // Example: 100 values and quantile 0.1 give limit 10; if underflow already holds 10, bin 0
        // is returned.
        long sum = underflow;
        for (int i = 0; i < counts.length; ++i) {
            sum += counts[i];
            if (sum >= limit) {
                return i;
            }
        }
        // Reached only when the limit is still not met after the last bin, so it lies in the
        // overflow.
        return counts.length - 1;
    }

    /**
     * Find index of the bin enclosing an upper cumulative distribution threshold, starting from the top of the range.
     * @param quantile quantile between 0 and 0.5
     * @return histogram bin
     */
    public int upperQuantileIndex(double quantile) {
        if (quantile < 0 || quantile > 0.5) {
            throw new IllegalArgumentException("Invalid quantile: " + quantile);
        }
        // Start with overflow bin
        double limit = quantile * total();
        // Mirrors lowerQuantileIndex from the top, with overflow counted first.
        long sum = overflow;
        for (int i = counts.length - 1; i >= 0; --i) {
            sum += counts[i];
            if (sum >= limit) {
                return i;
            }
        }
        return 0;
    }
}
