// Stand-in for the processing engine's echogram grid: pings looked up by time or ping number.
package no.torteno.korona.data.grid;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.SampleKey;

import org.jetbrains.annotations.Nullable;

/**
 * Lookups of a ping set's pings (the data file set implements it).
 */
public interface EchoGrid {
    /**
     * The ping matching a time key: {@link SampleKey#NEAREST} the nearest, null outside the first and last ping;
     * {@link SampleKey#START} the first at or after it, {@link SampleKey#END} the last at or before it (the set's
     * first or last ping past its ends).
     */
    @Nullable PingIndex find(SampleKey key, SampleKey match);

    /**
     * The ping of that number: {@link SampleKey#EXACT} null outside the set, otherwise the nearest end's ping.
     */
    @Nullable PingIndex find(long pingNumber, SampleKey match);
}
