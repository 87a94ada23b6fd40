package no.torteno.tools.math.robust;

/**
 * An observed point pair (x, y) to fit a model to.
 */
public record Observation(double x, double y) {
}
