/*
 * Interpolates in a sorted table by blending the two samples around x, and clamps to the end
 * values outside the table.
 */
package no.torteno.tools.math.interpolation;

import java.util.Arrays;

/**
 * Linear interpolation in tables of samples.
 */
public final class Interpolation {

    private Interpolation() {
    }

    /**
     * The value at x of the polyline through the points (xs[i], ys[i]); outside the table, the first or last
     * value.
     *
     * @param xs ascending sample positions, at least one
     * @param ys the values at those positions
     */
    public static double interpolate(double[] xs, double[] ys, double x) {
        int i = Arrays.binarySearch(xs, x);
        if (i >= 0) {
            return ys[i];
        }
        // binarySearch returns -(insertion point) - 1 when x is absent, so upper is the first
        // index whose position exceeds x.
        int upper = -1 - i;
        if (upper == 0) {
            return ys[0];
        }
        if (upper == xs.length) {
            return ys[xs.length - 1];
        }
        int lower = upper - 1;
        // With xs {0, 10}, ys {2, 4} and x 2.5, r is 0.25 and the result is 2.5.
        double r = (x - xs[lower]) / (xs[upper] - xs[lower]);
        return (1 - r) * ys[lower] + r * ys[upper];
    }
}
