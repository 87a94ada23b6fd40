// Stand-in for the desktop host's index of a data page's files: those listed, those selected and the pings loaded
// from them.
package no.torteno.lsss.core.config.data.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.file.DatagramFile;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.source.Setup;
import no.torteno.lsss.app.data.processing.settings.SourceRole;
import no.torteno.lsss.core.data.sources.files.FileItem;
import no.torteno.lsss.core.data.sources.files.FileSet;

/**
 * Loading reads the files' pings (the engine's ping text) into the store's current data set, in time order.
 */
public class FileIndex {
    private final DataStore store = new DataStore();
    private volatile List<Path> listed = List.of();
    private volatile Selection selection = new Selection(List.of());
    private volatile Map<Path, Instant> fileStarts = Map.of();
    @org.jetbrains.annotations.Nullable
    private volatile Setup setup;

    /** The files chosen, as loaded. */
    public record Selection(List<Path> files) {
        public List<Path> getFileList() {
            return files;
        }
    }

    public void setListed(List<Path> files) {
        listed = List.copyOf(files);
    }

    public List<Path> getListed() {
        return listed;
    }

    public Selection getSelection() {
        return selection;
    }

    /** Chooses the files of the scope, without loading them. */
    public void select(SelectionScope scope) {
        if (scope == SelectionScope.ALL) {
            selection = new Selection(listed);
        }
    }

    /** The set-up (the data's CON1) the engine's reader gives each loaded ping; the ping text carries none. */
    public void setSetup(@org.jetbrains.annotations.Nullable Setup setup) {
        this.setup = setup;
    }

    public void load(FileSet files, SelectionScope scope) {
        List<Ping> pings = new ArrayList<>();
        Map<Path, Instant> starts = new LinkedHashMap<>();
        for (Path file : files.getPaths()) {
            try {
                List<Ping> read = PingTextReader.read(file);
                if (setup != null) {
                    read.forEach(ping -> ping.setSetup(setup));
                }
                if (!read.isEmpty()) {
                    starts.put(file, read.getFirst().getTime());
                }
                pings.addAll(read);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        fileStarts = starts;
        pings.sort((a, b) -> a.getTime().compareTo(b.getTime()));
        selection = new Selection(scope == SelectionScope.ALL ? listed : files.getPaths());
        DataFileSet set = new DataFileSet(pings, 0f);
        set.setFiles(files.getPaths().stream().<DataFile>map(DatagramFile::new).toList());
        store.setCurrent(set);
    }

    /** The time of each loaded file's first ping, in load order. */
    public Map<Path, Instant> getFileStarts() {
        return fileStarts;
    }

    /** The pings loaded, by time. */
    public DataFileSet getTimeIndex() {
        return store.getCurrent();
    }

    public DataFileSet getDataStore() {
        return store.getCurrent();
    }

    public DataStore getStore() {
        return store;
    }

    /**
     * The page's source of a role: the loaded pings for the primary; the stand-in writes no processed files, so the
     * secondary source reads none.
     */
    public DataSource getSource(SourceRole role) {
        return new DataSource(role == SourceRole.PRIMARY ? getTimeIndex() : new DataFileSet(List.of(), 0));
    }

    /** A file set of paths with no data files made of them. */
    public static FileSet fileSet(List<Path> paths) {
        return new FileSet(paths.stream().map(FileItem::new).toList(), List.of());
    }
}
