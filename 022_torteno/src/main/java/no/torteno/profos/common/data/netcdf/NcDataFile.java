package no.torteno.profos.common.data.netcdf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import no.torteno.profos.common.data.ProfosDataFile;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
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
    protected long[] readTimes() {
        DataFileSet entries = new DataFileSet(getPath(), new CancelToken());
        try {
            PingLoader loader = new PingLoader();
            return entries.getFiles().stream().mapToLong((DataEntry entry) -> loader.loadPing(entry).getTimestamp())
                    .toArray();
        } finally {
            try {
                entries.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
