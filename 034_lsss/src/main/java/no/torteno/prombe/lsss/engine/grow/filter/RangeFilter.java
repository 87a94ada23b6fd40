/*
 * Accepts samples whose range from the transducer lies inside a closed interval. When a collector
 * is given, it records which bound failed, together with the measured range.
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public final class RangeFilter implements CellFilter {

    private final FloatInterval range;

    public RangeFilter(FloatInterval range) {
        this.range = range;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channel, PingPoint sample, @Nullable ReasonCollector reasons) {
        var distFromTransducer = channel.getRangeAt(sample.sampleIndex());
        // With the default interval from 15 to infinity, a sample at 14.9 m fails the minimum and
        // 15.0 m passes; the infinite upper bound never rejects.
        if (distFromTransducer < range.lo) {
            if (reasons != null) {
                reasons.add("Range is too small: " + distFromTransducer +
                    ". Required minimum: " + range.lo);
            }
            return false;
        }
        if (distFromTransducer > range.hi) {
            if (reasons != null) {
                reasons.add("Range is too large: " + distFromTransducer +
                    ". Required maximum: " + range.hi);
            }
            return false;
        }
        return true;
    }

}
