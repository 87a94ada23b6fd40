/*
 * Builds a Loader that turns each loaded ping into Sample objects. toSamples takes the ping's
 * SampleRecord records, drops those with no values, and passes each remaining one to toSample.
 * toSample maps every value key to a position in the data set and keeps only the keys that
 * resolve.
 */
package no.torteno.promus.lsss.engine.core;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import no.torteno.korona.data.dataset.DataSet;
import no.torteno.korona.data.ping.AxisUnit;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingPosition;
import no.torteno.lsss.core.loading.Loader;
import no.torteno.lsss.core.loading.SourceRegistry;
import no.torteno.promus.data.format.records.SampleDescriptor;
import no.torteno.promus.data.format.records.SampleRecord;
import no.torteno.promus.data.format.records.SampleValue;
import no.torteno.tools.tasks.Scheduler;

/**
 * Factory for creating sample loaders.
 *
 */
final class LoaderFactory {

    /**
     * Private so that only the static factory methods are used.
     */
    private LoaderFactory() {
    }

    /**
     * Creates sample loader.
     *
     * @param scheduler        scheduler
     * @param dataSet          data set
     * @param sourceRegistry   source registry
     * @param listener         listener
     * @return loader
     */
    static Loader<Sample> create(Scheduler scheduler,
            DataSet dataSet,
            SourceRegistry<Sample> sourceRegistry, Consumer<? super Sample> listener) {
        // The listener receives every Sample that toSamples produces for a loaded ping.
        return new Loader<>(scheduler, dataSet, sourceRegistry, listener, SampleDescriptor.class, LoaderFactory::toSamples);
    }

    private static Stream<Sample> toSamples(DataSet dataSet, Ping file) {
        // Records with empty value maps are skipped, but a Sample can still end up empty if none
        // of its keys resolve.
        return file.records(SampleRecord.class)
                .filter(sample -> !sample.getValues().isEmpty())
                .map(sample -> toSample(dataSet, sample));
    }

    // Keeps only values whose key resolves to a position in the data set
    private static Sample toSample(DataSet dataSet, SampleRecord sample) {
        // TreeMap keeps values ordered by position; if two keys resolve to the same position, the
        // later entry replaces the earlier one.
        NavigableMap<PingPosition, SampleValue> sampleMap = new TreeMap<>();
        for (var entry : sample.getValues().entrySet()) {
            // Each key is read as a STANDARD axis value; find gives null for keys it cannot place,
            // and those values are dropped.
            var depth = dataSet.find(AxisUnit.of(entry.getKey()), AxisUnit.STANDARD);
            if (depth != null) {
                sampleMap.put(depth, entry.getValue());
            }
        }
        return new Sample(sampleMap);
    }

}
