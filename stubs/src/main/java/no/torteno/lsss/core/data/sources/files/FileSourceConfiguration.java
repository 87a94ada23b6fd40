// Stand-in for the desktop host's data page of a plug-in's data-file source: its directories, the files listed in
// them and their loading into the source's model.
package no.torteno.lsss.core.data.sources.files;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

import no.torteno.korona.data.file.DataFile;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.core.model.data.files.SchoolLoader;
import no.torteno.lsss.core.selection.SelectionFilter;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.file.FileEntry;
import no.torteno.tools.gui.file.ReaderFactory;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.range.Span;
import no.torteno.tools.ui.FileDropHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The host calls {@link #initialize} once, and {@link #refresh} when a directory is set or its files change: the
 * files the source's reader knows are listed, made into data files by its file factory and loaded.
 */
public abstract class FileSourceConfiguration {
    private final Plugin plugin;
    private final ParameterName name;
    private final FileSourceModel model;
    private final SchoolLoader fileFactory;
    private final List<DirectorySetting> directories = new ArrayList<>();
    private final ChangeSignal fileListChanges = new ChangeSignal();
    private volatile List<FileItem> files = List.of();
    private volatile boolean loading;
    @Nullable
    private volatile Span<Long> timeWindow;

    protected FileSourceConfiguration(Plugin plugin, ParameterName name, FileSourceModel model,
            SchoolLoader fileFactory) {
        this.plugin = plugin;
        this.name = name;
        this.model = model;
        this.fileFactory = fileFactory;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public LsssContext getHost() {
        return plugin.getHost();
    }

    /** The host's context, whose selection is the echosounder file shown now. */
    public LsssContext getContext() {
        return plugin.getHost();
    }

    public ParameterName getName() {
        return name;
    }

    public FileSourceModel getModel() {
        return model;
    }

    /** The source's file factory, which school registries also open their files through. */
    public SchoolLoader getFileSelection() {
        return fileFactory;
    }

    protected void addDirectoryParameter(DirectorySetting directory) {
        directories.add(directory);
    }

    /** The parameters the host shows on the page above the source's own. */
    public List<? extends Parameter<?>> getParameters() {
        return List.of();
    }

    /** The directory parameters. */
    public List<DirectorySetting> getSourceParameters() {
        return List.copyOf(directories);
    }

    public void initialize() {
    }

    public boolean isLoading() {
        return loading;
    }

    /** Fired when the files listed in the directories change. */
    public ChangeSignal getFileListChanges() {
        return fileListChanges;
    }

    public List<FileItem> getFiles() {
        return files;
    }

    /** Which of the listed files may be selected, or null for all. */
    @Nullable
    public SelectionFilter getSelectionFilter() {
        return null;
    }

    /** The files of the directories the source reads. */
    protected abstract ReaderFactory getFileReader();

    /** Lists the directories' files again and loads them all, the first one selected. */
    public void refresh() {
        List<FileItem> listed = new ArrayList<>();
        for (DirectorySetting directory : directories) {
            Optional<Path> path = directory.getValue();
            if (path.isPresent() && Files.isDirectory(path.get())) {
                try (Stream<Path> list = Files.list(path.get())) {
                    list.filter(Files::isRegularFile).filter(getFileReader()::canRead).sorted()
                            .map(FileItem::new).forEach(listed::add);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        files = List.copyOf(listed);
        fileListChanges.fire();
        SelectionFilter filter = getSelectionFilter();
        List<FileItem> chosen = filter == null ? files : files.stream().filter(filter::accepts).toList();
        loading = true;
        try {
            List<DataFile> dataFiles = fileFactory.createFiles(
                    chosen.stream().map(item -> new FileEntry(item.getPath())).toList(), new CancelToken());
            loadFiles(new FileSet(chosen, dataFiles), chosen.isEmpty() ? null : chosen.getFirst());
        } finally {
            loading = false;
        }
    }

    /** What a view hands files dropped on it to: the dropped files the source can read are loaded, the first one selected. */
    public TransferHandler getTransferHandler() {
        return new FileDropHandler(paths -> {
            List<FileItem> dropped = paths.stream().filter(getFileReader()::canRead).map(FileItem::new).toList();
            List<DataFile> dataFiles = fileFactory.createFiles(
                    dropped.stream().map(item -> new FileEntry(item.getPath())).toList(), new CancelToken());
            loadFiles(new FileSet(dropped, dataFiles), dropped.isEmpty() ? null : dropped.getFirst());
        });
    }

    protected void loadFiles(FileSet selectedFiles, @Nullable FileItem selectedFile) {
        model.load(selectedFiles, selectedFile);
    }

    protected void selectFile(@Nullable FileItem selectedFile) {
        model.select(selectedFile);
    }

    /** Shows what the data files hold: a list of their files. */
    protected void showFileInfo(JComponent owner, Collection<? extends DataFile> dataFiles) {
        String text = dataFiles.stream().map(file -> file.getPath().toString()).collect(Collectors.joining("\n"));
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(owner, text, name.getTitle(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /** The source's times (epoch ms) that the echosounder data shown now covers; the source shifts them by its offset. */
    public void applyTimeOffset(Span<Long> times) {
        timeWindow = times;
    }

    /** The last times {@link #applyTimeOffset} applied, or null before. */
    @Nullable
    public Span<Long> getTimeWindow() {
        return timeWindow;
    }
}
