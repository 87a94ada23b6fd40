/*
 * Tells an Adjuster whether its value moves a SampleGrid's origin or its cell width.
 */
package no.torteno.promus.depthrange;

public enum AdjusterType {
    MIN_ADJUSTER,
    MAX_ADJUSTER
}
