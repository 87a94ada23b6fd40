/*
 * Rejects samples whose Sv lies outside an interval given in decibels. The bounds are converted to
 * the linear domain once, so each check compares the raw sample value directly. Decibel conversion
 * happens only to build reason text.
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public final class SvFilter implements CellFilter {

    /**
     * The original decibel bounds are kept only for the reason messages.
     */
    private final FloatInterval sv;

    // Bounds converted to the linear domain of the sample values
    private final FloatInterval svRange;

    public SvFilter(FloatInterval sv) {
        this.sv = sv;
        // The lower and upper bounds are each converted separately with ChannelData.toLinear.
        svRange = FloatInterval.of(
            ChannelData.toLinear(sv.lo),
            ChannelData.toLinear(sv.hi));
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channel, PingPoint sample, @Nullable ReasonCollector reasons) {
        // The raw value is read at the sample index from the channel's values array.
        var value = channel.getValues()[sample.sampleIndex()];
        if (value < svRange.lo) {
            if (reasons != null) {
                // The message reports the measured value converted back to decibels, next to the
                // configured decibel bound rather than the linear one.
                reasons.add("Sv is too small: " + ChannelData.toDecibels(value) +
                    ". Required minimum: " + sv.lo);
            }
            return false;
        }
        if (value > svRange.hi) {
            if (reasons != null) {
                reasons.add("Sv is too large: " + ChannelData.toDecibels(value) +
                    ". Required maximum: " + sv.hi);
            }
            return false;
        }
        return true;
    }

}
