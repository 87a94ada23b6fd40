/*
 * Accepts pings whose number lies within maxDistance of the seed's ping number, inclusive at both
 * ends.
 */
package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.PingIndex;

import org.jetbrains.annotations.Nullable;

public final class SeedDistanceFilter implements PingFilter {

    private final long minPing;

    private final long maxPing;

    public SeedDistanceFilter(PingIndex seed, int maxDistance) {
        // Bounds are stored as long. Seed 10 with distance 250 gives the window from -240 to 260,
        // and the negative lower bound simply admits every earlier ping.
        minPing = seed.getPingNumber() - maxDistance;
        maxPing = seed.getPingNumber() + maxDistance;
    }

    @Override
    public boolean canGoTo(PingIndex ping, @Nullable ReasonCollector reasons) {
        var index = ping.getPingNumber();
        if (index >= minPing && index <= maxPing) {
            return true;
        }
        if (reasons != null) {
            reasons.add("Ping is to far from seed");
        }
        return false;
    }

}
