/*
 * A float-to-float function, usable as a lambda, for scaling sample values.
 */
package no.torteno.tools.types;

/**
 * Maps a value onto another, such as a sample value onto its place (0 to 1) in a colour range.
 */
@FunctionalInterface
public interface ValueMapping {
    float apply(float value);
}
