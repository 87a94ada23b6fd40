// Stand-in for the desktop host's data page of a plug-in: its data directories, the files listed in them, the files
// selected for the echogram's time range and their loading.
package no.torteno.lsss.core.config.data.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.data.DirectoryDescriptor;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.core.data.sources.files.FileSet;
import no.torteno.lsss.data.sources.echogram.processing.DataMode;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.range.Range2;
import no.torteno.tools.swing.files.FileType;
import no.torteno.tools.ui.FileDropHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The host calls {@link #setUp} once and {@link #refresh} when a directory changes. The page lists the files of its
 * first directory (the engine's ping text, {@code .txt}); a data range selects those whose pings fall in it (all when
 * none can be read), and the selection is loaded.
 */
public abstract class FileSettings {
    private final Plugin plugin;
    private final ParameterName name;
    private final OffsetConfiguration offsets;
    private final FileFormatSetting format;
    private final List<DirectorySetting> directories = new ArrayList<>();
    private final FileIndex fileIndex = new FileIndex();
    private final ChangeSignal changes = new ChangeSignal();
    private final List<Consumer<Range2<Long>>> rangeListeners = new CopyOnWriteArrayList<>();
    private final List<Listener> fileEvents = new CopyOnWriteArrayList<>();
    private volatile boolean active;
    private volatile boolean selectionLocked;
    private volatile DataMode dataMode = DataMode.RAW;
    @Nullable
    private volatile Range2<Long> dataRange;
    @Nullable
    private JPanel component;

    /** The files of a directory, as listed. */
    public static final class DirectoryScan {
        public final List<Path> files;

        DirectoryScan(List<Path> files) {
            this.files = files;
        }
    }

    protected FileSettings(Plugin plugin, ParameterName name, OffsetConfiguration offsets, FileFormatSetting format) {
        this.plugin = plugin;
        this.name = name;
        this.offsets = offsets;
        this.format = format;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public LsssContext getApplication() {
        return plugin.getHost();
    }

    public LsssContext getContext() {
        return plugin.getHost();
    }

    public ParameterName getName() {
        return name;
    }

    public OffsetConfiguration getOffsets() {
        return offsets;
    }

    public FileFormatSetting getFormat() {
        return format;
    }

    protected void addDirectorySetting(DirectorySetting directory) {
        directories.add(directory);
    }

    public List<DirectorySetting> getDirectoryParameters() {
        return List.copyOf(directories);
    }

    public List<? extends Parameter<?>> getParameters() {
        return List.of();
    }

    /** The settings of the directory of the descriptor, or null when the page has none. */
    @Nullable
    public DirectorySetting getSettings(DirectoryDescriptor descriptor) {
        return directories.stream().filter(d -> d.getName().equals(descriptor.directoryKey().getName())).findFirst()
                .orElse(null);
    }

    /** The page the host shows: the directory settings. */
    public synchronized JComponent getComponent() {
        if (component == null) {
            component = new JPanel();
            component.setLayout(new BoxLayout(component, BoxLayout.Y_AXIS));
        }
        return component;
    }

    public void setUp() {
    }

    /** Told each data range the page is given. */
    public List<Consumer<Range2<Long>>> getRangeListeners() {
        return rangeListeners;
    }

    /** Told when other files are loaded. */
    public List<Listener> getFileEvents() {
        return fileEvents;
    }

    public FileIndex getFileIndex() {
        return fileIndex;
    }

    public FileIndex getStore() {
        return fileIndex;
    }

    public boolean isSelectionLocked() {
        return selectionLocked;
    }

    public void setSelectionLocked(boolean locked) {
        selectionLocked = locked;
    }

    public DataMode getDataMode() {
        return dataMode;
    }

    public void setDataMode(DataMode mode) {
        dataMode = mode;
        refresh();
    }

    public ChangeSignal getChanges() {
        return changes;
    }

    protected void fireChanged() {
        changes.fire();
    }

    protected void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** Valid when every directory is set and exists. */
    public boolean isValid() {
        return directories.stream().allMatch(DirectorySetting::isValid);
    }

    protected boolean hasPendingChanges() {
        return false;
    }

    /** The parameters the page's preprocessing runs with. */
    public abstract ParameterSet getParameterSet();

    protected abstract FileType getFileType();

    protected abstract String getPreprocessedLabel();

    /** Lists the first directory's files again and loads those of the data range. */
    public void refresh() {
        fileIndex.setListed(directories.isEmpty() ? List.of() : scanDirectory(directories.getFirst().getValue().orElse(null)).files);
        Range2<Long> range = dataRange;
        List<Path> selected = range == null ? fileIndex.getListed() : filesIn(range);
        loadFiles(FileIndex.fileSet(selected), SelectionScope.SELECTED);
        fileEvents.forEach(Listener::changed);
        fireChanged();
    }

    /** Selects and loads the files of an echogram time range (epoch milliseconds); the same range again loads none. */
    public void setDataRange(Range2<Long> range) {
        if (range.equals(dataRange)) {
            return;
        }
        dataRange = range;
        rangeListeners.forEach(l -> l.accept(range));
        refresh();
    }

    @Nullable
    public Range2<Long> getDataRange() {
        return dataRange;
    }

    /** Loads the given files as the selection. */
    public void selectFiles(List<Path> files) {
        loadFiles(FileIndex.fileSet(files), SelectionScope.SELECTED);
        fileEvents.forEach(Listener::changed);
        fireChanged();
    }

    protected void applySelection(SelectionScope selection) {
        fileIndex.select(selection);
    }

    protected void loadFiles(FileSet files, SelectionScope selection) {
        fileIndex.load(files, selection);
    }

    /** What a view hands files dropped on it to: the dropped files are loaded as the selection. */
    public TransferHandler createTransferHandler() {
        return new FileDropHandler(paths -> loadFiles(FileIndex.fileSet(paths), SelectionScope.SELECTED));
    }

    public List<Path> getSelectedFiles() {
        return fileIndex.getSelection().getFileList();
    }

    /** The files of the scope; with {@code all}, the listed ones whatever the scope. */
    public List<Path> listFiles(SelectionScope scope, boolean all) {
        return all || scope == SelectionScope.ALL ? fileIndex.getListed() : getSelectedFiles();
    }

    /** The selected files of each directory: the first directory's selection, the listing of the others. */
    public List<DirectoryFiles> getDirectoryFiles() {
        List<DirectoryFiles> files = new ArrayList<>();
        for (int i = 0; i < directories.size(); i++) {
            DirectorySetting directory = directories.get(i);
            files.add(new DirectoryFiles(directory,
                    i == 0 ? getSelectedFiles() : scanDirectory(directory.getValue().orElse(null)).files));
        }
        return files;
    }

    /** The regular files of a directory, sorted; none when it is null or missing. */
    protected DirectoryScan scanDirectory(@Nullable Path directory) {
        if (directory == null || !Files.isDirectory(directory)) {
            return new DirectoryScan(List.of());
        }
        try (Stream<Path> list = Files.list(directory)) {
            return new DirectoryScan(list.filter(Files::isRegularFile).sorted().toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private List<Path> filesIn(Range2<Long> range) {
        List<Path> inRange = new ArrayList<>();
        for (Path file : fileIndex.getListed()) {
            try {
                var pings = PingTextReader.read(file);
                if (pings.isEmpty() || pings.stream().anyMatch(p -> p.getTimeMillis() >= range.lower
                        && p.getTimeMillis() <= range.upper)) {
                    inRange.add(file);
                }
            } catch (IOException | RuntimeException e) {
                inRange.add(file);
            }
        }
        return inRange;
    }
}
