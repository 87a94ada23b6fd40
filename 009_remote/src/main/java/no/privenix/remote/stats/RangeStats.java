/*
 * Holds the decibel min, max and mean of one range, or NaN for each.
 */
package no.privenix.remote.stats;

class RangeStats {
    final float min;
    final float max;
    final float mean;

    RangeStats(float min, float max, float mean) {
        this.min = min;
        this.max = max;
        this.mean = mean;
    }
}
