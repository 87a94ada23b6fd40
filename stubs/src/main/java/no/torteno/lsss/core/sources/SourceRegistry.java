// Stand-in for the desktop host's source registry: which data page, and which view of its data, each cell source
// shows.
package no.torteno.lsss.core.sources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.core.config.data.files.FileIndex;
import no.torteno.lsss.core.sources.support.DataSetAdapter;

public class SourceRegistry {
    private record Registration(FileIndex page, Function<DataFileSet, DataSetAdapter> adapter) {
    }

    private final Map<CellSource, Registration> registrations = new ConcurrentHashMap<>();

    /** The source shows the page's loaded pings through the adapter; a later registration replaces an earlier. */
    public void register(CellSource source, FileIndex page, Function<DataFileSet, DataSetAdapter> adapter) {
        registrations.put(source, new Registration(page, adapter));
    }
}
