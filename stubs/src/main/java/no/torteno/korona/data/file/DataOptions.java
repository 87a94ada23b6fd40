// Stand-in for the processing engine's data set: the pings of an opened data file, listed by their infos, each read
// on demand, with the configuration records of the data.
package no.torteno.korona.data.file;

import java.util.List;

import no.torteno.korona.computation.registry.DataRegistry;
import no.torteno.korona.data.model.DataInfo;
import no.torteno.korona.data.ping.DataMetadata;
import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.concurrent.CancelToken;

public abstract class DataOptions {
    private final DataRegistry registry = new DataRegistry();

    /** The pings' infos in time order; none when the data set lists its pings as records. */
    public List<? extends DataMetadata> getSamples() {
        return List.of();
    }

    public abstract DataInfo getMetadata();

    /** The configuration records of the data, in time order. */
    public List<?> getRecords() {
        return List.of();
    }

    /** The data objects (such as configurations) the data set announced. */
    public DataRegistry getRegistry() {
        return registry;
    }

    /** The position of a ping in {@link #getSamples()}, or -1. */
    public int indexOf(long pingId) {
        List<? extends DataMetadata> samples = getSamples();
        for (int i = 0; i < samples.size(); i++) {
            if (samples.get(i).getPingId() == pingId) {
                return i;
            }
        }
        return -1;
    }

    /** Reads one ping with all its channels and datagrams. */
    public Ping loadPing(DataMetadata info, CancelToken cancel) {
        throw new UnsupportedOperationException("pings of " + getClass().getSimpleName() + " are read by its reader");
    }

    /** The file the data set was read from. */
    public DataFile getFile() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no single file");
    }
}
