/*
 * Running maximum that starts at negative infinity.
 */
package no.torteno.promus.phantom;

/**
 * Keeps the largest of all consumed values.
 *
 */
public class MaxAccumulator implements Accumulator {

    private float max = Float.NEGATIVE_INFINITY;
    private boolean hasValue = false;

    @Override
    public void reset() {
        max = Float.NEGATIVE_INFINITY;
        hasValue = false;
    }

    @Override
    public void accept(float value) {
        // hasValue turns true only when a value beats the current max, so feeding only negative
        // infinity, which equals NO_VALUE, or NaN leaves it false.
        if (value > max) {
            max = value;
            hasValue = true;
        }
    }

    @Override
    public float value() {
        return max;
    }

    @Override
    public boolean hasValue() {
        return hasValue;
    }
}
