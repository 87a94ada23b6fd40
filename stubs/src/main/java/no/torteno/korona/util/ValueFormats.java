// Stand-in for the processing engine's value formats: how positions, distances and angles are written out.
package no.torteno.korona.util;

import java.util.function.DoubleUnaryOperator;

import no.torteno.tools.format.NumberFormats;

/**
 * Each format rounds a value to the step it is written with.
 */
public final class ValueFormats {

    private ValueFormats() {
    }

    /** Degrees of latitude or longitude, to six decimals. */
    public static DoubleUnaryOperator coordinate() {
        return NumberFormats.scaled(1e6);
    }

    /** Metres, to the centimetre. */
    public static DoubleUnaryOperator distance() {
        return NumberFormats.scaled(100);
    }

    /** Degrees, to a tenth. */
    public static DoubleUnaryOperator angle() {
        return NumberFormats.scaled(10);
    }
}
