/*
 * Reads the pings of one SONAR-netCDF file by opening it as a set of entries and loading each
 * entry's ping in entry order. Each ping becomes a DataMetadata with its time, a sequence number
 * counted from 1 and its position. The entry set is closed whether loading succeeds or not.
 */
package no.torteno.profos.common.data.netcdf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.DataMetadata;

import no.torteno.profos.common.data.ProfosDataFile;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingLoader;
import no.torteno.tools.concurrent.CancelToken;

/**
 * A SONAR-netCDF file (".nc"): a ping for each of its beam group pings.
 */
public final class NcDataFile extends ProfosDataFile {

    public NcDataFile(Path path) {
        super(path);
    }

    @Override
    protected List<DataMetadata> readSamples() {
        DataFileSet entries = new DataFileSet(getPath(), new CancelToken());
        try {
            PingLoader loader = new PingLoader();
            List<DataMetadata> samples = new ArrayList<>();
            for (DataEntry entry : entries.getFiles()) {
                Ping ping = loader.loadPing(entry);
                // The number is the count so far plus one, so the first ping gets 1 and the third
                // gets 3.
                samples.add(new DataMetadata(ping.getTimestamp(), samples.size() + 1, 0,
                        ping.getPosition().getPosition()));
            }
            return samples;
        } finally {
            try {
                entries.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
