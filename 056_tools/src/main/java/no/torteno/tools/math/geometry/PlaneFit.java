package no.torteno.tools.math.geometry;

/**
 * The principal direction of a point set, and its bias: the ratio of the first to the second singular value.
 */
public record PlaneFit(Vector3 direction, float bias) {
}
