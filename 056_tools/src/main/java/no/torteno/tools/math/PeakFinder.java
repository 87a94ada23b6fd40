package no.torteno.tools.math;

import static java.lang.Math.abs;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.Minima;

public class PeakFinder {
    private PeakFinder() {
    }

    public static List<Peak> findPeaks(float[] data) {
        // Searches up to half the series on each side and walks down to 1% of the peak top.
        return findPeaksWithOptions(data, data.length / 2, 0.01f, false);
    }

    /**
     * Finds peaks whose width reaches the converged median of the nonzero
     * peak widths. Each peak is extended left and right while the values stay
     * below its top and either are not below terminalFraction of the top or,
     * with topToThreshold, are not a local maximum.
     * @param data series with transform
     * @param fringeLimit limit search window
     * @param terminalFraction fraction of peak determining the bottom of search
     * @param topToThreshold if true then also continue past points below the threshold which are no local maximum
     * @return motif extents
     */
    public static List<Peak> findPeaksWithOptions(float[] data, int fringeLimit, float terminalFraction, boolean topToThreshold) {
        // Zero widths are removed so non-peak points don't pull the median to 0. If none remain,
        // minWidth is 0 and every index from 2 to length - 3 becomes a peak.
        int[] widths = peakWidths(data, fringeLimit);
        // Minimum widths permissible for the peaks
        float minWidth = convergedMedian(ArrayMath.removeZeros(widths), 0.1f);
        List<Peak> peaks = new ArrayList<>();
        // Starting at 2 and stopping at length - 3 keeps a, b and their neighbours inside the
        // array.
        for (int c = 2; c < data.length - 2; ++c) {
            if (widths[c] < minWidth) {
                continue;
            }
            float baseLevel = data[c];
            float threshold = terminalFraction * baseLevel;
            int a = c - 1;
            int b = c + 1;
            // Walk downhill to the left and right of the peak
            while (baseLevel > data[a] && ((topToThreshold && !isLocalMaximum(data, a)) || !(threshold > data[a]))) {
                if (--a == 0) {
                    break;
                }
            }
            while (baseLevel > data[b] && ((topToThreshold && !isLocalMaximum(data, b)) || !(threshold > data[b]))) {
                if (++b == data.length - 1) {
                    break;
                }
            }
            // b + 1 is one past the last point walked to on the right.
            peaks.add(new Peak(c, a, b + 1));
        }
        return peaks;
    }

    private static boolean isLocalMaximum(float[] data, int i) {
        float v = data[i];
        return v >= data[i - 1] && v >= data[i + 1];
    }

    /**
     * Splits widths around the current estimate and averages the medians of both parts,
     * partitioning widths in place; when the split lands at either end the estimate is returned
     * unchanged, which ends the loop.
     */
    private static float interpolatedMedian(int[] widths, float fractionMedian) {
        int k = (int) Math.floor(fractionMedian);
        int split = ArrayMath.partition(widths, k);
        if (split == 0 || split == widths.length) {
            return fractionMedian;
        }

        return 0.5f * (Medians.medianRange(widths, 0, split) + Medians.medianRange(widths, split, widths.length));
    }

    /**
     * Iterates until successive estimates differ by at most tolerance and returns the one before
     * the last step; empty input gives 0.
     */
    private static float convergedMedian(int[] data, float tolerance) {
        if (data.length == 0) {
            return 0;
        }

        float fractionMedian = Medians.median(data);
        float previousMedian = fractionMedian;
        float newMedian = interpolatedMedian(data, fractionMedian);

        while (abs(newMedian - previousMedian) > tolerance) {
            previousMedian = newMedian;
            newMedian = interpolatedMedian(data, newMedian);
        }

        return previousMedian;
    }

    /**
     * Peak widths
     * @param series array with values
     * @param windowSize the number of grid points on each side of the point for which to explore
     * @return widths for each index in series
     */
    private static int[] peakWidths(float[] series, int windowSize) {
        int[] widths = new int[series.length];
        for (int index = 0; index < widths.length; ++index) {
            // Clipping to index and length - index - 1 keeps both sides in range; end points get
            // width 0.
            int upTo = Minima.min(windowSize, index, widths.length - index - 1);
            float center = series[index];
            int length = 1;
            // Width is the largest distance at which every point on both sides is strictly lower:
            // {1, 3, 5, 3, 1} at index 2 gives 2; plateaus give 0.
            while (length <= upTo && center > series[index - length] && center > series[index + length]) {
                widths[index] = length++;
            }
        }
        return widths;
    }
}
