// Stand-in for the processing engine's extent filter: whether an item's ping extent lies in a region the user drew
// on a data source's pings.
package no.torteno.korona.data.util.region;

import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.ping.PingRange;

@FunctionalInterface
public interface ExtentFilter {
    boolean accepts(PingRange extent, DataSource source);
}
