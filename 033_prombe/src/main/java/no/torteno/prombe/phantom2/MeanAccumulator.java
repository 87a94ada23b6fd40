/*
 * Keeps a running mean for each index.
 */
package no.torteno.prombe.phantom2;

import java.util.Arrays;

import no.torteno.tools.MathUtils;

final class MeanAccumulator implements Accumulator {

    private float[] values = MathUtils.EMPTY_FLOATS;

    private int[] counts = MathUtils.EMPTY_INTS;

    @Override
    public void reset(int size) {
        if (size > values.length) {
            values = new float[size];
            counts = new int[size];
        }
        Arrays.fill(values, 0);
        Arrays.fill(counts, 0);
    }

    @Override
    public void accumulate(int i, float value) {
        int c = ++counts[i];
        // Incremental mean: values 2 then 4 give 2, then 2 + (4 - 2) / 2 = 3; indices never
        // accumulated stay 0.
        values[i] += (value - values[i]) / c;
    }

    @Override
    public float[] getValues() {
        return values;
    }
}
