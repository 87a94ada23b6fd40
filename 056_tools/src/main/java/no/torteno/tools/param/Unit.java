/*
 * Wraps a display symbol in one shared constant per unit, and toString returns the symbol so
 * string concatenation shows it. Unit has no equals of its own, so two units match only when they
 * are the same instance: NONE, COUNT and RATIO all show nothing yet are distinct. The nested
 * Amount and the of method wrap a long to be read in a unit.
 */
package no.torteno.tools.param;

/**
 * The unit of a parameter's value, or the form its text takes, shown beside the value as its symbol.
 */
public class Unit {

    /**
     * No unit: nothing is shown beside the value.
     */
    public static final Unit NONE = new Unit("");

    /**
     * Counts show no symbol, like NONE, but are a separate instance.
     */
    public static final Unit COUNT = new Unit("");

    public static final Unit METRES = new Unit("m");

    public static final Unit DECIBELS = new Unit("dB");

    public static final Unit SECONDS = new Unit("s");

    public static final Unit METRES_PER_SECOND = new Unit("m/s");

    public static final Unit HERTZ = new Unit("Hz");

    public static final Unit DEGREES = new Unit("\u00b0");

    public static final Unit PERCENT = new Unit("%");

    public static final Unit WATTS = new Unit("W");

    public static final Unit DECIBELS_PER_METRE = new Unit("dB/m");

    public static final Unit SQUARE_METRES = new Unit("m\u00b2");

    public static final Unit CUBIC_METRES = new Unit("m\u00b3");

    public static final Unit PIXELS = new Unit("px");

    public static final Unit SAMPLES = new Unit("samples");

    /** A ratio of two lengths: no unit shown. */
    public static final Unit RATIO = new Unit("");

    /** Volume backscattering strength. */
    public static final Unit SV = new Unit("dB re 1 m\u207b\u00b9");
    /** The base unit of positions along the pings: epoch milliseconds. */
    public static final Unit BASE = new Unit("ms");

    /** An amount, read in the unit it is given with. */
    public record Amount(long value) {
    }

    /** The amount, to be read in a unit. */
    public static Amount of(long value) {
        // Amount carries only the number; the unit it is read in is left to the caller.
        return new Amount(value);
    }

    private final String symbol;

    public Unit(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return symbol;
    }
}
