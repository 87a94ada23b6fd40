// Stand-in for the processing engine's view layer that counts its values into bins (for a histogram).
package no.torteno.korona.view.layers;

public interface CountingLayer extends Layer {
    /**
     * Adds the number of values in each bin to the counts, or, when cumulative, the number up to and including it.
     */
    void countInto(int[] counts, boolean cumulative);
}
