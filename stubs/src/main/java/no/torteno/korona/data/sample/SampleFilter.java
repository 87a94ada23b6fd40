// Stand-in for the processing engine's sample filter: which pings (samples) a job takes (a PingRange is one).
package no.torteno.korona.data.sample;

import no.torteno.korona.data.ping.PingIndex;

public interface SampleFilter {
    boolean accepts(PingIndex sample);
}
