/*
 * Counts values into n bins bounded by n + 1 sorted edges placed at denormalize(i / n) across the
 * interval. add finds a value's bin by binary search over the edges. A value below the first edge,
 * or at or above the last, is dropped.
 */
package no.torteno.tools.math;

import java.util.Arrays;

import no.torteno.tools.range.FloatInterval;

public class QuantileHistogram {
    private final float[] edges;
    private final int[] counts;

    public QuantileHistogram(FloatInterval range, int n) {
        edges = new float[n + 1];
        counts = new int[n];
        for (int i = 0; i <= n; ++i) {
            edges[i] = range.denormalize(i / (float) n);
        }
    }

    public void add(float v) {
        // With edges 0, 1, 2 and v = 1.5, binarySearch returns -3, and -2 + 3 gives bin 1. A value
        // exactly on an edge lands in the bin starting there.
        int p = Arrays.binarySearch(edges, v);
        if (p < 0) {
            // `p` is -(insertion point) - 1; take the index of the last
            // edge below v.
            p = -2 - p;
        }
        if (p >= 0 && p < counts.length) {
            ++counts[p];
        }
    }

    public float[] getEdges() {
        return edges;
    }

    public int[] getCounts() {
        return counts;
    }

    public int total() {
        return Arrays.stream(counts).sum();
    }

    public void clear() {
        Arrays.fill(counts, 0);
    }
}
