// Stand-in for the processing engine's ping entry: a ping as a data set's ping list shows it.
package no.torteno.korona.data.io.index;

import no.torteno.korona.data.ping.DataMetadata;

public interface PingEntry {
    DataMetadata getPing();
}
