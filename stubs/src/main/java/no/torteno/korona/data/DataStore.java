// Stand-in for the processing engine's data store: opens the data files it knows the format of.
package no.torteno.korona.data;

import java.nio.file.Path;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DatagramFile;

import org.jetbrains.annotations.Nullable;

/**
 * Knows the stand-in's datagram text files (".dgm").
 */
public class DataStore {
    public static final String DATAGRAM_EXTENSION = ".dgm";

    /** The data file at the path; null when the store knows no format of it. */
    @Nullable
    public DataFile open(Path path) {
        return path.getFileName().toString().endsWith(DATAGRAM_EXTENSION) ? new DatagramFile(path) : null;
    }
}
