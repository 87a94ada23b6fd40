/*
 * Keeps the latest analysis result for each attribute, driven by optional data-set events. An
 * empty event clears every entry; a present one overwrites the entries for its omni and vertical
 * samples, skips a null sample, and leaves other attributes alone. The concurrent map lets results
 * be streamed while events arrive.
 */
package no.torteno.profos.cache;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import no.torteno.profos.core.model.Attribute;
import no.torteno.profos.core.model.PingSample;
import no.torteno.profos.core.model.ProfosDataSet;
import no.torteno.profos.core.model.ResultSource;
import no.torteno.tools.event.Listener;
import no.torteno.tools.result.Result;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the latest result per attribute of the current data set.
 */
class ResultCache implements ResultSource, Listener<Optional<ProfosDataSet>> {

    private final Map<Attribute, Result> cache = new ConcurrentHashMap<>();

    @Override
    public Stream<Result> streamValues() {
        return cache.values().stream();
    }

    public void refresh(Optional<ProfosDataSet> data) {
        if (data.isEmpty()) {
            cache.clear();
            return;
        }
        store(data.get().getOmniSample());
        store(data.get().getVerticalSample());
    }

    private void store(@Nullable PingSample s) {
        if (s == null) {
            return;
        }
        Attribute att = s.getAttribute();
        Result result = s.getAnalysis().getResult();
        cache.put(att, result);
    }

    @Override
    public void listen(Object value) {
        // The cast is unchecked, so a value that is not an Optional fails here with a
        // ClassCastException.
        refresh((Optional<ProfosDataSet>) value);
    }
}
