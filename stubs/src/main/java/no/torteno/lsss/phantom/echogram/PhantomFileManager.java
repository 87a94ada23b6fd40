// Stand-in for the desktop host's phantom echogram files of a plug-in: the phantom file of each raw file, and the
// pings of those of the selected raw files, shown as the phantom echogram.
package no.torteno.lsss.phantom.echogram;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.logging.Level;

import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.phantom.PhantomEchograms;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.logging.Log;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.range.Range2;

import org.jetbrains.annotations.Nullable;

/**
 * Loading reads the phantom files of the selected raw files into the store's current set (in time order); a file that
 * can't be read is logged and skipped.
 */
public class PhantomFileManager {
    private final PhantomFileLoader loader;
    private final DataStore store = new DataStore();
    private volatile NavigableMap<Path, Path> files = new TreeMap<>();
    private volatile List<Path> selected = List.of();
    @Nullable
    private volatile Path directory;
    @Nullable
    private volatile Range2<Long> dataRange;
    private volatile boolean active;
    private volatile boolean loading;
    private volatile boolean valid;

    public PhantomFileManager(Plugin plugin, PhantomFileLoader loader) {
        this.loader = loader;
        PhantomEchograms.register(plugin, this);
    }

    /** Told when the time offset changes: the phantom pings are read again. */
    public Listener getOffsetListener() {
        return this::invalidate;
    }

    public void setDirectory(@Nullable Path directory) {
        this.directory = directory;
        invalidate();
    }

    @Nullable
    public Path getDirectory() {
        return directory;
    }

    /** Follows the page's active state with the raw files selected now. */
    public void update(boolean active, List<Path> selected) {
        this.active = active;
        this.selected = List.copyOf(selected);
        invalidate();
    }

    public void setDataRange(Range2<Long> dataRange) {
        this.dataRange = dataRange;
    }

    @Nullable
    public Range2<Long> getDataRange() {
        return dataRange;
    }

    /** Whether each of the raw files has a phantom file. */
    public boolean isAvailable(List<Path> rawFiles) {
        return rawFiles.stream().allMatch(files::containsKey);
    }

    public boolean isLoading() {
        return loading;
    }

    /** Each raw file to its phantom file. */
    public NavigableMap<Path, Path> getFiles() {
        return files;
    }

    public void setFiles(NavigableMap<Path, Path> files) {
        this.files = new TreeMap<>(files);
        invalidate();
    }

    /** Marks the loaded pings stale: the next {@link #getData} reads them again. */
    public void invalidate() {
        valid = false;
    }

    /** Reads the phantom files of the selected raw files now. */
    public synchronized void reload() {
        loading = true;
        try {
            List<Ping> pings = new ArrayList<>();
            if (active || !selected.isEmpty()) {
                for (Path raw : selected) {
                    Path phantom = files.get(raw);
                    if (phantom == null || !Files.isRegularFile(phantom)) {
                        continue;
                    }
                    try {
                        pings.addAll(loader.load(phantom));
                    } catch (IOException | RuntimeException e) {
                        Log.LOGGER.log(Level.WARNING, "Error reading phantom file " + phantom, e);
                    }
                }
            }
            pings.sort((a, b) -> a.getTime().compareTo(b.getTime()));
            store.setCurrent(new DataFileSet(pings, 0f));
            valid = true;
        } finally {
            loading = false;
        }
    }

    /** The phantom pings of the selected raw files, read again when stale. */
    public DataFileSet getData() {
        if (!valid) {
            reload();
        }
        return store.getCurrent();
    }

    /** Fires each newly read set. */
    public DataStore getStore() {
        return store;
    }
}
