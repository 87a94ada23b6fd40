package no.torteno.echo.raw1;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.google.common.collect.Range;
import com.google.common.collect.RangeMap;
import com.google.common.collect.TreeRangeMap;

import no.torteno.profos.model.DataEntry;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DataOptions;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;

/**
 * Class that creates layers out of data.
 *
 */
public class LayerFactory {

    /**
     * Each Pco0Datagram in the dataset is put in recordsByTime with a range from its own time up to
     * Long.MAX_VALUE, so no record has an upper bound of its own.
     */
    private final DataFile source;
    private final DataOptions dataset;

    private final RangeMap<Long, Pco0Datagram> recordsByTime = TreeRangeMap.create();

    public LayerFactory(DataFile source, DataOptions dataset) {
        this.source = source;
        this.dataset = dataset;

        MathUtils.filterByType(dataset.getRecords(), Pco0Datagram.class)
                .forEach(s -> recordsByTime.put(Range.closed(s.getTime(), Long.MAX_VALUE), s));
        linkSamples();
    }

    // Gives the position of the first positioned sample to all samples before it
    private void linkSamples() {
        // Only samples before the first one with a start position are changed. If no sample has a
        // start position, nothing is set, and samples after the first positioned one keep their
        // own values.
        List<? extends DataMetadata> samples = dataset.getSamples();

        int i = 0;
        for(; i != samples.size(); ++i) {
            GeoPoint startPos = samples.get(i).getStartPosition();
            if(startPos != null) {
                // Set position on previous samples
                for(int j = 0; j < i; ++j) {
                    samples.get(j).setPosition(startPos);
                }
                break;
            }
        }
    }

    DataFile getSource() {
        return source;
    }

    DataOptions getDataset() {
        return dataset;
    }

    /**
     * Returns the map field itself rather than a copy, so callers share the same records.
     */
    RangeMap<Long, Pco0Datagram> getRecords() {
        return recordsByTime;
    }

    /**
     * Without a Pco0Datagram in the registry each sample gives one PingSource. With one, each
     * sample gives an omni and a vertical ModePingSource.
     */
    public List<DataEntry> createLayers() {
        if(dataset.getRegistry().lookup(Pco0Datagram.class) == null) {
            return createRecordLayers();
        }
        return createBeamLayers();
    }

    private List<DataEntry> createRecordLayers() {
        return dataset.getSamples().stream()
                .map(s -> new PingSource(this, s))
                .collect(Collectors.toList());
    }

    private List<DataEntry> createBeamLayers() {
        // Capacity is two layers per sample, matching the two adds in the loop.
        List<DataEntry> layers = new ArrayList<>(2 * dataset.getSamples().size());

        for(DataMetadata metadata: dataset.getSamples()) {
            layers.add(new ModePingSource(this, metadata, BeamDirection.OMNI));
            layers.add(new ModePingSource(this, metadata, BeamDirection.VERTICAL));
        }
        return layers;
    }
}
