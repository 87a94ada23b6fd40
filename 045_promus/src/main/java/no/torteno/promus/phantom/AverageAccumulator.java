/*
 * Mean accumulator whose state is a running sum and count, both cleared by reset.
 */
package no.torteno.promus.phantom;

/**
 * Accumulates the average of all consumed values.
 *
 */
public class AverageAccumulator implements Accumulator {

    /**
     * Summed as a double to limit rounding error across many float inputs.
     */
    private double sum;
    private long count;

    @Override
    public void reset() {
        sum = 0.0;
        count = 0;
    }

    @Override
    public void accept(float value) {
        sum += value;
        count++;
    }

    @Override
    public float value() {
        // With count 0 this is 0.0 / 0 and gives NaN, so callers check hasValue first; e.g. 1, 2
        // and 4 give 7 / 3, about 2.33.
        return (float) (sum / count);
    }

    @Override
    public boolean hasValue() {
        return count > 0;
    }
}
