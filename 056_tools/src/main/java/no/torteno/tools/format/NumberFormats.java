/*
 * Gives functions that shape exported numbers: scaled hands each value to MathUtils.round with the
 * captured factor, and standard returns values unchanged.
 */
package no.torteno.tools.format;

import java.util.function.DoubleUnaryOperator;

import no.torteno.tools.MathUtils;

/**
 * How exported numbers are written: rounded to a step, or as they are.
 */
public final class NumberFormats {

    private NumberFormats() {
    }

    /**
     * Rounds to a multiple of 1 / factor: scaled(100) keeps two decimals.
     */
    public static DoubleUnaryOperator scaled(double factor) {
        return value -> MathUtils.round(value, factor);
    }

    /**
     * Leaves the value as it is.
     */
    public static DoubleUnaryOperator standard() {
        return DoubleUnaryOperator.identity();
    }
}
