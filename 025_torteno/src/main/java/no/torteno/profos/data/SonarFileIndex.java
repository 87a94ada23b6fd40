/*
 * Builds the ordered entry list for one or more roots by walking each with a FileTreeCollector. It
 * then sorts the entries by file name and entry name and numbers them from 0. It owns the readers
 * the collector opens and closes them in close.
 */
package no.torteno.profos.data;

import java.io.Closeable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import no.torteno.korona.data.DataIndex;
import no.torteno.tools.progress.CancelToken;

import org.jspecify.annotations.Nullable;

public final class SonarFileIndex implements AutoCloseable {
    static final String DAT_EXTENSION = ".dat";
    public static final String NETCDF_EXTENSION = ".nc";

    final List<Closeable> closeables = new ArrayList<>();
    private final FileEntryList index;

    public SonarFileIndex() {
        this.index = new FileEntryList();
    }

    public SonarFileIndex(Path path, CancelToken cancelToken) {
        this(List.of(path), null, cancelToken);
    }

    public SonarFileIndex(List<Path> paths, @Nullable DataIndex dataIndex, CancelToken cancelToken) {
        var sequence = new ArrayList<SonarEntry>();
        var visited = new HashSet<Path>();
        for (var path : paths) {
            // On cancellation before a root, everything collected so far is discarded, the opened
            // readers are closed and the index is left empty.
            if (cancelToken.isCancelled()) {
                this.index = new FileEntryList();
                close();
                return;
            }
            walkTree(path, visited, sequence, dataIndex, cancelToken);
        }
        // Sorting uses the file name only, not the full path, so same-named files from different
        // roots sort together and are then ordered by entry name.
        sequence.sort((f1, f2) -> {
            int compareFile = f1.getFileName2().compareTo(f2.getFileName2());
            if (compareFile != 0) {
                return compareFile;
            }
            return f1.compareName(f2);
        });
        this.index = new FileEntryList(sequence);
        // Renumbering after the sort makes each sequence equal its list position, which indexOf
        // and the neighbor searches rely on.
        this.index.renumber();
    }

    public FileEntryList getIndex() {
        return index;
    }

    @Override
    @SneakyThrows
    public void close() {
        for (var closeable : closeables) {
            closeable.close();
        }
    }

    @SneakyThrows
    private void walkTree(Path path, Set<Path> visited, List<SonarEntry> sequence, @Nullable DataIndex dataIndex, CancelToken cancelToken) {
        Files.walkFileTree(path, new FileTreeCollector(this, path, cancelToken, sequence, dataIndex, visited));
    }
}
