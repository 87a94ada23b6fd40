// Stand-in for the processing engine's ping statistics: what the engine's statistics view shows of one beam of a ping.
package no.torteno.korona.computation.stats;

public interface PingStatistics {
    /** The bottom range of the beam in metres, 0 when none. */
    float bottomRange();
}
