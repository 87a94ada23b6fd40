package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.grow.PingPoint;

import org.jetbrains.annotations.Nullable;

/**
 * Checks if a beam sample is allowed for school growing.
 * <p>
 * Filters are chained with {@link #and(CellFilter)} into a single lambda,
 * evaluated in order and stopping at the first rejection.
 */
@FunctionalInterface
public interface CellFilter {

    /**
     * Checks if the beam sample can be used for growing the school.
     * As the chain stops at the first rejection, expensive filters
     * should be located at the end of the filter chain.
     *
     * @param ping     ping data
     * @param channel  beam samples of the ping
     * @param sample   beam sample
     * @param reasons  reasons accumulator
     * @return true if the sample can be used in algorithm
     */
    boolean canGoTo(Ping ping, ChannelData channel, PingPoint sample, @Nullable ReasonCollector reasons);

    /**
     * Both filters get the same collector. Because && short-circuits, the right filter runs only
     * if the left one passes, so only the first rejection reason is recorded.
     */
    default CellFilter and(CellFilter other) {
        return (ping, channel, sample, reasons) ->
            canGoTo(ping, channel, sample, reasons) &&
                other.canGoTo(ping, channel, sample, reasons);
    }

}
