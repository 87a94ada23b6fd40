package no.torteno.profos.ui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.data.ResultSource;
import no.torteno.profos.model.data.SchoolRecord;
import no.torteno.profos.model.data.Selection;
import no.torteno.tools.data.Result;

import org.jspecify.annotations.Nullable;

/**
 * Keeps one result per school key for the current selection. An empty selection clears all
 * results; otherwise results build up over successive selections.
 */
final class ResultCollector
        implements Consumer<Optional<Selection>>, ResultSource {

    /**
     * A concurrent map, so values() can be streamed while collect() is updating it without
     * ConcurrentModificationException.
     */
    private final Map<DataEntry, Result> results = new ConcurrentHashMap<>();

    @Override
    public Stream<Result> values() {
        return this.results.values().stream();
    }

    @Override
    public void accept(Optional<Selection> value) {
        collect(value);
    }

    public void collect(Optional<Selection> value) {
        if (value.isEmpty()) {
            this.results.clear();
        } else {
            // Primary and secondary are each stored under their own key. A record whose key is
            // already present replaces the earlier result.
            store(value.get().getPrimary());
            store(value.get().getSecondary());
        }
    }

    private void store(@Nullable SchoolRecord schoolRecord) {
        if (schoolRecord == null) {
            return;
        }

        DataEntry key = schoolRecord.getKey();
        Result result = schoolRecord.getResultProvider()
                .getResult();
        this.results.put(key, result);
    }

}
