package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.korona.data.ping.PingIndex;

import org.jetbrains.annotations.Nullable;

/**
 * Filter checks if the given ping can be used for computations.
 */
@FunctionalInterface
public interface PingFilter {

    boolean canGoTo(PingIndex ping, @Nullable ReasonCollector reasons);

    /**
     * The left filter runs first. The right one is skipped once the left rejects.
     */
    default PingFilter and(PingFilter other) {
        return (ping, reasons) -> canGoTo(ping, reasons) && other.canGoTo(ping, reasons);
    }

}
