// Stand-in for the processing engine's echo data of an object: the pings it spans (its extent) and how many there are.
package no.torteno.korona.data.echo;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;

import org.jetbrains.annotations.Nullable;

public class EchoData {
    /** The first ping, or null when the object has none. */
    @Nullable
    public final PingIndex sample;
    /** The extent's first ping and the ping after its last (its last when none follows); null when it has none. */
    @Nullable
    public final PingIndex start;
    @Nullable
    public final PingIndex end;
    private final PingRange extent;
    private final int pingCount;

    public EchoData(PingRange extent, int pingCount) {
        this.extent = extent;
        this.sample = extent == PingRange.EMPTY ? null : extent.lower;
        this.start = sample;
        this.end = sample == null ? null : extent.upper;
        this.pingCount = pingCount;
    }

    /** The pings it spans, the end excluded; empty when it has none. */
    public PingRange getExtent() {
        return extent;
    }

    public int getPingCount() {
        return pingCount;
    }
}
