package no.privenix.sv.depth;

import java.util.Optional;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.tools.range.FloatInterval;

class DepthBin {
    final FloatInterval range;
    private final RangeStats stats = new RangeStats();

    DepthBin(FloatInterval range) {
        this.range = range;
    }

    /**
     * Adds the samples lying within both the bin range and [from, to); when the two do not
     * overlap, first is not below last and nothing is added.
     * Sample depths are the grid depths shifted by offset.
     */
    void accumulate(ChannelData grid, float from, float to, float offset) {
        var samples = grid.getValues();
        var first = grid.indexOfDepth(Math.max(from, range.lo) - offset);
        var last = grid.indexOfDepth(Math.min(to, range.hi) - offset);
        for (var i = first; i < last; i++) {
            stats.add(samples[i]);
        }
    }

    Optional<Summary> summarize(float threshold) {
        // Statistics are gathered on the raw sample values and converted to decibels afterwards; a
        // mean below threshold gives an empty result, since map turns null into empty.
        return stats.result()
                .map(s -> s.map(ChannelData::toDecibels))
                .map(s -> s.mean() >= threshold ? s : null);
    }
}
