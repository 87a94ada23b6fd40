/*
 * Reduces a stream of floats: callers reset, accept values, then read value only when hasValue is
 * true.
 */
package no.torteno.promus.phantom;

public interface Accumulator {

    void reset();

    void accept(float value);

    float value();

    boolean hasValue();
}
