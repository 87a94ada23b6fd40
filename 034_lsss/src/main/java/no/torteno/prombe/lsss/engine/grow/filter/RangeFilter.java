package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.beam.sample.SampleGrid;
import no.torteno.prombe.lsss.engine.grow.BeamSample;
import no.torteno.tools.math.FloatRange;

import org.jetbrains.annotations.Nullable;

/**
 * Checks the sample's range from the transducer against inclusive bounds. Values strictly outside
 * the range fail.
 */
public final class RangeFilter implements CellFilter {

    private final FloatRange range;

    public RangeFilter(FloatRange range) {
        this.range = range;
    }

    @Override
    public boolean canGoTo(PingData frontier, SampleGrid grid, BeamSample sample, @Nullable ReasonCollector reasons) {
        var distFromTransducer = grid.getRange(sample.getSampleIndex());
        if (distFromTransducer < range.min) {
            if (reasons != null) {
                reasons.add("Range is too small: " + distFromTransducer +
                    ". Required minimum: " + range.min);
            }
            return false;
        }
        // An infinite maximum lets this test always pass.
        if (distFromTransducer > range.max) {
            if (reasons != null) {
                reasons.add("Range is too large: " + distFromTransducer +
                    ". Required maximum: " + range.max);
            }
            return false;
        }
        return true;
    }

}
