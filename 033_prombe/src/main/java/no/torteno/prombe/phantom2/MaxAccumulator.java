/*
 * Keeps the per-index maximum of accumulated values, starting every index at the fill value.
 */
package no.torteno.prombe.phantom2;

import java.util.Arrays;

import no.torteno.tools.MathUtils;

final class MaxAccumulator implements Accumulator {

    private final float fillValue;

    private float[] values = MathUtils.EMPTY_FLOATS;

    MaxAccumulator(float fillValue) {
        this.fillValue = fillValue;
    }

    @Override
    public void reset(int size) {
        // The buffer only grows, and filling the whole array also resets slots beyond size.
        if (size > values.length) {
            values = new float[size];
        }
        Arrays.fill(values, fillValue);
    }

    @Override
    public void accumulate(int i, float value) {
        values[i] = Math.max(values[i], value);
    }

    @Override
    public float[] getValues() {
        return values;
    }
}
