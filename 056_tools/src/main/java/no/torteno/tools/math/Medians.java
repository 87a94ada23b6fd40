package no.torteno.tools.math;

import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;

/**
 * Provides a utility for finding the median. If the collection is sorted,
 * then the index-floor((length - 1) / 2) value is returned.
 *
 * Some implementations take an array and a range, which allows working on the
 * sub-part of arrays instead of completely filling new arrays every time a
 * median just needs to be found.
 *
 *
 */
public class Medians {
    private Medians() {
    }

    /**
     * Reorders data in place; pass a copy to keep the original order.
     */
    public static int median(int[] data) {
        return medianRange(data, 0, data.length);
    }

    /**
     * Find median of the data in the given range.
     * Beware of side effects, as the quickselect is partitioning the input array.
     *
     * @param data array
     * @param from first index
     * @param to last index, exclusive
     * @return the median
     */
    public static int medianRange(int[] data, int from, int to) {
        // Lower middle for even counts: 0 to 4 gives index 1. An empty whole array throws, since
        // -1 >>> 1 is Integer.MAX_VALUE.
        return QuickSelect.selectRange(data, (from + to - 1) >>> 1, from, to);
    }

    public static double median(double[] data) {
        return medianRange(data, 0, data.length);
    }

    /**
     * Find median of the data in the given range.
     * Beware of side effects, as the quickselect is partitioning the input array.
     *
     * @param data array
     * @param from first index
     * @param to last index, exclusive
     * @return the median
     */
    public static double medianRange(double[] data, int from, int to) {
        return QuickSelect.selectRange(data, (from + to - 1) >>> 1, from, to);
    }

    public static float median(float[] data) {
        return medianRange(data, 0, data.length);
    }

    public static float medianRange(float[] data, int from, int to) {
        return QuickSelect.selectRange(data, (from + to - 1) >>> 1, from, to);
    }

    /**
     * Two comparisons settle the order of a and b; c is returned when it lies between them.
     */
    public static float median3(float a, float b, float c) {
        if (a < b) {
            if (c < a) return a;
            else if (c > b) return b;
        } else {
            if (c < b) return b;
            else if (c > a) return a;
        }
        return c;
    }

    /**
     * After sorting each row, the minimum of the row maxima, the median of the row medians and the
     * maximum of the row minima form the anti-diagonal of the fully sorted 3x3 grid, whose median
     * is the median of all nine.
     */
    public static float median9(float p0, float p1, float p2,
                                float p3, float p4, float p5,
                                float p6, float p7, float p8) {
// Sort each row of three
        if (p1 > p2) {float t = p1; p1 = p2; p2 = t;};
        if (p0 > p1) {float t = p0; p0 = p1; p1 = t;};
        if (p1 > p2) {float t = p1; p1 = p2; p2 = t;};

        if (p4 > p5) {float t = p4; p4 = p5; p5 = t;};
        if (p3 > p4) {float t = p3; p3 = p4; p4 = t;};
        if (p4 > p5) {float t = p4; p4 = p5; p5 = t;};

        if (p7 > p8) {float t = p7; p7 = p8; p8 = t;};
        if (p6 > p7) {float t = p6; p6 = p7; p7 = t;};
        if (p7 > p8) {float t = p7; p7 = p8; p8 = t;};

// Min of the row maxima, median of the row medians, max of the row minima
        float minOfMaxima = Minima.min(p2, p5, p8);
        // p1 and p2 are reused as scratch for the second and third candidates.
        p1 = median3(p1, p4, p7);
        p2 = Maxima.max(p0, p3, p6);

// Compute the median of these three
        return median3(minOfMaxima, p1, p2);
    }
}
