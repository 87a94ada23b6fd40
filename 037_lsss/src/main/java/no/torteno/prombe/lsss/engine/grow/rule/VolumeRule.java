/*
 * Accepts a sample when its Sv value lies in the given range.
 */
package no.torteno.prombe.lsss.engine.grow.rule;

import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.tools.range.FloatRange;

public class VolumeRule implements GrowRule {
    private final FloatRange range;

    public VolumeRule(FloatRange range) {
        this.range = range;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channelData, PingPoint point) {
        // Reads getSvValues, whereas MinValueRule and MaxLimitRule read getValue.
        float sv = channelData.getSvValues()[point.sampleIndex()];
        boolean result = range.contains(sv);
        return result;
    }
}
