/*
 * Limits growth to pings whose index lies within range of the seed ping, with both ends included;
 * the point itself is not consulted.
 */
package no.torteno.prombe.lsss.engine.grow.rule;

import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.PingRef;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

public class SampleRangeRule implements GrowRule {
    private final long lower, upper;

    public SampleRangeRule(PingRef ping, int range) {
        // A seed index of 100 with range 20 gives the window 80 to 120; lower can go below zero.
        lower = ping.getIndex() - range;
        upper = ping.getIndex() + range;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channelData, PingPoint point) {
        long sample = ping.getIndex();
        return sample >= lower && sample <= upper;
    }

}
