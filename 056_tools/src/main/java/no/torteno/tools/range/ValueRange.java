package no.torteno.tools.range;

/**
 * A range of values, such as the Sv range a display's colours span, onto which a value is placed.
 */
public interface ValueRange {

    /** The value's place in the range: 0 at its low end, 1 at its high end. */
    float normalize(float value);
}
