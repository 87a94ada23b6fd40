// Stand-in for the desktop host's entry loader: reads the entries of a kind from a data set's items, ping by ping.
package no.torteno.lsss.core.loading;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;

public class EntryLoader<T> {

    /** The entries the items of the range hold records of the kind in, in ping order. */
    List<T> load(DataFileSet pings, PingRange range, Class<?> kind,
            BiFunction<DataFileSet, Ping, Stream<T>> toEntries) {
        PingRange clipped = pings.isEmpty() || range.isEmpty() ? PingRange.EMPTY : range.clip(pings.getTotalRange());
        if (clipped.isEmpty()) {
            return List.of();
        }
        return pings.getPingIndices(clipped).stream()
                .map(pings::itemAt)
                .filter(Objects::nonNull)
                .filter(item -> item.streamOf(kind).findAny().isPresent())
                .flatMap(item -> toEntries.apply(pings, item))
                .toList();
    }
}
