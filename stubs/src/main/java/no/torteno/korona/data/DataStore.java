// Stand-in for the processing engine's data store: opens the data files it knows the format of.
package no.torteno.korona.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DatagramFile;
import no.torteno.korona.data.grid.EchoGrid;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.tools.range.FloatInterval;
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

    /** The current set's ping lookups: {@link #getCurrent()}. */
    public DataFileSet getIndex() {
        return current;
    }

    /** The current set's ping lookups as the echogram grid: {@link #getCurrent()}. */
    public EchoGrid getEchoGrid() {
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

    /** The number of the current set's ping nearest a time (epoch seconds); 0 when the set has no pings. */
    public long pingNumberAt(double seconds) {
        return current.isEmpty() ? 0 : current.getClosestPingIndex(seconds * 1000, PingMapping.TIME).getPingNumber();
    }

    /** The time (epoch seconds) of the current set's ping of that number, the nearest end's outside the set. */
    public double timeAt(long pingNumber) {
        List<PingIndex> pings = current.getPingIndices();
        if (pings.isEmpty()) {
            return 0;
        }
        PingIndex ping = pings.get(Math.clamp(pingNumber, 0, pings.size() - 1));
        return ping.getInstant().toEpochMilli() / 1000.0;
    }

    /** The ping numbers of the current set a data file holds: from its first to after its last; empty when none. */
    public FloatInterval toDataRange(DataFile file) {
        List<PingIndex> inFile = current.getPingIndices().stream().filter(p -> file.containsTime(p.getNtDate())).toList();
        return inFile.isEmpty() ? FloatInterval.EMPTY
                : FloatInterval.of(inFile.getFirst().getPingNumber(), inFile.getLast().getPingNumber() + 1);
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
