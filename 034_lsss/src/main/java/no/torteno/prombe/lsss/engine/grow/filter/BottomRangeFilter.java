/*
 * Limits growing to samples whose distance above the ping's shallowest nonzero bottom detection
 * lies inside a closed interval. The bottom range is computed once per ping and kept for the
 * lifetime of the instance. Reusing an instance after a ping's bottom data changes would therefore
 * use the old value, and the cache grows with every ping visited.
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public final class BottomRangeFilter implements CellFilter {

    /**
     * Keyed by the Ping object. Empty results are cached too, so pings without a bottom are not
     * scanned again.
     */
    private final Map<Ping, Optional<Float>> bottomDistances = new HashMap<>();

    private final FloatInterval range;

    public BottomRangeFilter(FloatInterval range) {
        this.range = range;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channel, PingPoint sample, @Nullable ReasonCollector reasons) {
        var bottomRange = bottomDistances.computeIfAbsent(ping, key -> bottomRangeOf(ping));
        if (bottomRange.isEmpty()) {
            // No bottom detected in this ping
            return true;
        }
        var distFromTransducer = channel.getRangeAt(sample.sampleIndex());
        // Positive when the sample lies above the bottom. A bottom at 80 m and a sample at 70 m
        // gives 10. A sample at 85 m gives -5, which fails the default lower bound of 0.
        var distFromBottom = bottomRange.get() - distFromTransducer;
        if (distFromBottom < range.lo) {
            if (reasons != null) {
                reasons.add("Distance to min bottom range is too small: " + distFromBottom +
                    ". Required minimum: " + range.lo);
            }
            return false;
        }
        if (distFromBottom > range.hi) {
            if (reasons != null) {
                reasons.add("Distance to min bottom range is too large: " + distFromBottom +
                    ". Required maximum: " + range.hi);
            }
            return false;
        }
        return true;
    }

    /**
     * Smallest non-zero detected bottom range of the ping, if any.
     */
    public static Optional<Float> bottomRangeOf(Ping ping) {
        var bottom = ping.get(Bottom.class);
        if (bottom == null) {
            return Optional.empty();
        }
        // Zero entries are skipped. If every entry is zero or the array is empty, the value stays
        // infinite and the result is empty, so canGoTo lets the ping pass.
        var value = Float.POSITIVE_INFINITY;
        for (float v : bottom.getRanges()) {
            if (v != 0) {
                value = Math.min(value, v);
            }
        }
        return value == Float.POSITIVE_INFINITY ? Optional.empty() : Optional.of(value);
    }

}
