/*
 * Defines the test a grow search applies before taking a sample, and lets tests be chained with
 * and.
 */
package no.torteno.prombe.lsss.engine.grow.rule;

import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.channel.values.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

@FunctionalInterface
public interface GrowRule {
    boolean canGoTo(Ping ping, ChannelData channelData, PingPoint point);

    default GrowRule and(GrowRule other) {
        // Short-circuits: other is asked only if this rule accepts, so the order of chaining
        // decides which rules run.
        return (ping, data, point) -> canGoTo(ping, data, point) && other.canGoTo(ping, data, point);
    }
}
