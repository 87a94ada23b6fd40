/*
 * Holds three floats with no checks; map returns a new Summary and leaves this one unchanged.
 */
package no.privenix.sv.depth;

import java.util.function.UnaryOperator;

/**
 * Min, max and mean of the values in one depth bin or of the bottom depths of one record.
 */
record Summary(float min, float max, float mean) {

    /**
     * Applies the conversion to each of the three values, such as linear Sv to decibels.
     */
    Summary map(UnaryOperator<Float> conversion) {
        // Each value is boxed to Float to pass through the UnaryOperator.
        return new Summary(conversion.apply(min), conversion.apply(max), conversion.apply(mean));
    }
}
