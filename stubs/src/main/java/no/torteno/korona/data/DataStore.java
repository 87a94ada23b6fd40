// Stand-in for the processing engine's data store: opens the data files it knows the format of.
package no.torteno.korona.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DatagramFile;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.event.EventSource;

import org.jetbrains.annotations.Nullable;

/**
 * Knows the stand-in's datagram text files (".dgm").
 */
public class DataStore {
    public static final String DATAGRAM_EXTENSION = ".dgm";

    private DataFileSet current = new DataFileSet(new long[0], 0f);
    private final EventSource<DataFileSet> changes = new EventSource<>();

    /** The pings of the files loaded now; empty before the first load. */
    public DataFileSet getCurrent() {
        return current;
    }

    /** Fires the new set each time other files are loaded. */
    public EventSource<DataFileSet> getChanges() {
        return changes;
    }

    public void setCurrent(DataFileSet set) {
        current = set;
        changes.fire(set);
    }

    /** The data files of the paths the store knows the format of; none once cancelled. */
    public List<DataFile> openFiles(List<Path> paths, CancelToken cancel) {
        List<DataFile> files = new ArrayList<>();
        for (Path path : paths) {
            if (cancel.isCancelled())
                return List.of();
            DataFile file = open(path);
            if (file != null)
                files.add(file);
        }
        return files;
    }

    /** The data file at the path; null when the store knows no format of it. */
    @Nullable
    public DataFile open(Path path) {
        return path.getFileName().toString().endsWith(DATAGRAM_EXTENSION) ? new DatagramFile(path) : null;
    }
}
