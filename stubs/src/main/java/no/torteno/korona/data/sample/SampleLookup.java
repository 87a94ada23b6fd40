// Stand-in for the processing engine's ping lookup by sample: the names some callers give the ping lookup key.
package no.torteno.korona.data.sample;

import no.torteno.korona.data.ping.SampleKey;

/**
 * {@link SampleKey} under the names the echogram grid's callers use.
 */
public final class SampleLookup {
    public static final SampleKey START = SampleKey.START;
    public static final SampleKey END = SampleKey.END;

    private SampleLookup() {
    }

    public static SampleKey fromTime(long millis) {
        return SampleKey.of(millis);
    }
}
