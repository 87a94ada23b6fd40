/*
 * Pairs one ping's metadata with the LayerFactory that loaded it, so the factories can reach the
 * dataset, the records and the file path; readPing hands the work to Raw1PingFactory. Entries sort
 * by metadata order and are named by the ping's index in the dataset.
 */
package no.torteno.echo.raw1;

import java.nio.file.Path;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.NotNull;

/**
 * Entry for one RAW1 ping. A metadata object with no position is given an empty GeoPoint, which
 * changes the shared metadata.
 */
class PingSource extends DataEntry {

    private final LayerFactory layerFactory;
    private final DataMetadata config;

    PingSource(LayerFactory layerFactory, DataMetadata config) {
        this.layerFactory = layerFactory;
        this.config = config;
        if (config.getPosition() == null) {
            config.setPosition(new GeoPoint());
        }
    }

    @Override
    public Ping readPing(PingLoader parent, EchoType type) {
        return Raw1PingFactory.createPing(this, parent, type);
    }

    @Override
    public Path getPath() {
        return layerFactory.getSource().getPath();
    }

    @Override
    public String getEntryName() {
        return Integer.toString(layerFactory.getDataset().indexOf(config.getPingId()));
    }

    @Override
    protected int compareByName(DataEntry other) {
        // The cast throws ClassCastException when the other entry is not a PingSource. A
        // ModePingSource passes, being a subclass, and is compared only by its metadata.
        PingSource that = (PingSource) other;
        return config.compareTo(that.config);
    }

    LayerFactory getPingSource() {
        return layerFactory;
    }

    @Override
    @NotNull
    public DataMetadata getMetadata() {
        return config;
    }
}
