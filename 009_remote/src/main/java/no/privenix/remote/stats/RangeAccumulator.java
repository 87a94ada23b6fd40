package no.privenix.remote.stats;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.range.FloatInterval;

/**
 * Keeps min, max, sum and count of linear values in one depth range, across every ping since it
 * was created.
 */
class RangeAccumulator {
    final FloatInterval range;
    /**
     * The infinite starting values make the first sample replace both limits.
     */
    private float min = Float.POSITIVE_INFINITY;
    private float max = Float.NEGATIVE_INFINITY;
    private double sum;
    private int count;

    RangeAccumulator(FloatInterval range) {
        this.range = range;
    }

    void accumulate(ChannelData ping) {
        final float[] values = ping.getValues();
        final int idx1 = ping.indexOfDepth(range.lo);
        final int idx2 = ping.indexOfDepth(range.hi);

        // The upper index is exclusive, so the sample at range.hi is left out, and nothing is
        // added when idx2 is not above idx1.
        for (int idx = idx1; idx < idx2; idx++) {
            final float value = values[idx];

            if (value < min) {
                min = value;
            }

            if (value > max) {
                max = value;
            }

            sum += value;
            count++;
        }
    }

    // Statistics are accumulated on linear values and converted to decibels here
    RangeStats toStats() {
        // A range with no samples gives NaN for all three values instead of dividing by zero.
        if (count == 0) {
            return new RangeStats(Float.NaN, Float.NaN, Float.NaN);
        }
        else {
            return new RangeStats(ChannelData.toDecibels(min), ChannelData.toDecibels(max),
                ChannelData.toDecibels((float) (sum / count)));
        }
    }
}
