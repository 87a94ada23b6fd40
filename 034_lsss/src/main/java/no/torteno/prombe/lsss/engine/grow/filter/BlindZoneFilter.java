/*
 * Rejects beam samples whose range from the transducer is at or inside a threshold. When a reason
 * collector is given, it adds "Point is in blind zone".
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

import org.jetbrains.annotations.Nullable;

public final class BlindZoneFilter implements CellFilter {

    private final float threshold;

    public BlindZoneFilter(float threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channel, PingPoint sample, @Nullable ReasonCollector reasons) {
        var distFromTransducer = channel.getRangeAt(sample.sampleIndex());
        // The comparison is strict, so a sample exactly at the threshold counts as blind. With a 2
        // m threshold, a sample at 2.0 m is rejected and one at 2.01 m passes.
        if (distFromTransducer > threshold) {
            return true;
        }
        if (reasons != null) {
            reasons.add("Point is in blind zone");
        }
        return false;
    }

}
