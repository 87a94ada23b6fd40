/*
 * Stores the bin counts a chart draws.
 */
package no.torteno.tools.graphics.charts;

/**
 * The counts of a histogram's bins, as a chart draws them.
 */
public class Histogram {
    private volatile int[] counts = new int[0];

    public void setCounts(int[] counts) {
        // Cloned so the caller's later writes don't show; volatile so another thread sees the new
        // array.
        this.counts = counts.clone();
    }
}
