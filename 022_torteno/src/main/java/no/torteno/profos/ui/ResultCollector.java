/*
 * Keeps the calibration source of each data entry seen in the ping pairs delivered through accept,
 * and serves those sources through values(). An empty Optional clears everything, while a present
 * pair adds or replaces the entries for its omni and vertical pings.
 */
package no.torteno.profos.ui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import no.torteno.korona.data.reader.calibration.table.CalibrationTable;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingPair;
import no.torteno.profos.model.data.ResultSource;

import org.jspecify.annotations.Nullable;

final class ResultCollector
        implements Consumer<Optional<PingPair>>, ResultSource {

    /**
     * Keyed by DataEntry, so a later ping from the same entry replaces that entry's earlier source
     * instead of adding another.
     */
    private final Map<DataEntry, CalibrationTable.Source> results = new ConcurrentHashMap<>();

    @Override
    public Stream<CalibrationTable.Source> values() {
        return this.results.values().stream();
    }

    @Override
    public void accept(Optional<PingPair> value) {
        collect(value);
    }

    public void collect(Optional<PingPair> value) {
        if (value.isEmpty()) {
            this.results.clear();
        } else {
            store(value.get().getOmniPing());
            store(value.get().getVerticalPing());
        }
    }

    /**
     * Null pings are skipped, so a pair carrying only one beam updates one entry, and entries
     * absent from the pair are never removed here.
     */
    private void store(@Nullable Ping ping) {
        if (ping == null) {
            return;
        }

        DataEntry key = ping.getEntry();
        // The calibration of the entry's folder, for the entry's beam mode.
        CalibrationTable.Source result = CalibrationTable.forFolder(key.getPath().toAbsolutePath().getParent())
                .forMode(key.isOmni() ? "omni" : "vertical");
        this.results.put(key, result);
    }

}
