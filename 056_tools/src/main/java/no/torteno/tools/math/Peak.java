package no.torteno.tools.math;

/**
 * A peak found in a series: the index of its top, and the indices it spans, start inclusive and end exclusive.
 */
public record Peak(int top, int start, int end) {
}
