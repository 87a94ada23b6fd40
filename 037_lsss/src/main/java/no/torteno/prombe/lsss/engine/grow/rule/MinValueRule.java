/*
 * Accepts a sample only when its value is strictly above a fixed minimum; a value equal to
 * minValue is refused.
 */
package no.torteno.prombe.lsss.engine.grow.rule;

import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

public class MinValueRule implements GrowRule {
    private final float minValue;

    public MinValueRule(float minValue) {
        this.minValue = minValue;
    }

    @Override
    public boolean canGoTo(Ping ping, ChannelData channelData, PingPoint point) {
        return channelData.getValue(point.sampleIndex()) > minValue;
    }
}
