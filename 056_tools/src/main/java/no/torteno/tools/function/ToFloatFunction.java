/*
 * Maps an object to a primitive float, so results aren't boxed.
 */
package no.torteno.tools.function;

/**
 * A function that gives a float for its argument.
 */
@FunctionalInterface
public interface ToFloatFunction<T> {

    float applyAsFloat(T value);
}
