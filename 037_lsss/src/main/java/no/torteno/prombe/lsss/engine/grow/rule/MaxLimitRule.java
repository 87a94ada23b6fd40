/*
 * Refuses a sample whose value reaches its channel's maximum from the ping's ChannelLimits, and
 * caches that lookup per ping.
 */
package no.torteno.prombe.lsss.engine.grow.rule;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import no.torteno.korona.data.info.sonar.limits.ChannelLimits;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.PingRef;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

public class MaxLimitRule implements GrowRule {
    private final Map<PingRef, Optional<ChannelLimits>> limits = new HashMap<>();

    @Override
    public boolean canGoTo(Ping ping, ChannelData channelData, PingPoint point) {
        Optional<ChannelLimits> limitsInfo = limits.computeIfAbsent(ping.getRef(),
            (z) -> Optional.ofNullable(ping.getInfo(ChannelLimits.class)));
        if (limitsInfo.isEmpty()) return true;

        // Channels count from 1 and the array from 0, so channel 1 reads element 0.
        double max = limitsInfo.get().getMaxValues()[point.channel() - 1];
        // A maximum of 0 applies no limit.
        if (max == 0.0) return true;

        // The test is strict: a value equal to max is refused.
        return channelData.getValue(point.sampleIndex()) < max;
    }
}
