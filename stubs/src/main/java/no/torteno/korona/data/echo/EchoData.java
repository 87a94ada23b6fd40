// Stand-in for the processing engine's echo data of an object: the ping it starts at and how many pings it spans.
package no.torteno.korona.data.echo;

import no.torteno.korona.data.ping.PingIndex;

import org.jetbrains.annotations.Nullable;

public class EchoData {
    /** The first ping, or null when the object has none. */
    @Nullable
    public final PingIndex sample;
    private final int pingCount;

    public EchoData(@Nullable PingIndex sample, int pingCount) {
        this.sample = sample;
        this.pingCount = pingCount;
    }

    public int getPingCount() {
        return pingCount;
    }
}
