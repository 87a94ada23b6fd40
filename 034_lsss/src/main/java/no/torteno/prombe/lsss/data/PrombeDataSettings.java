/*
 * Data-file page for the plugin. On top of FileSettings it holds raw, processed and phantom
 * directory choosers, a time offset and an auto-select flag, and it keeps a PhantomFileManager in
 * step with them. Phantom files are matched to raw files when the phantom directory changes or
 * refresh runs, and getDirectoryFiles uses that match map to pair selected files with phantom
 * ones. Viewer changes, file events and the auto-select flag all lead to updateSelection, which
 * maps the visible range through FileSelection, using the time offset, before the base class sees
 * it. Loading a selection fills the file index at once and loads engine work files on a task
 * thread.
 */
package no.torteno.prombe.lsss.data;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;

import javax.swing.SwingUtilities;

import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.core.config.data.files.DirectoryFiles;
import no.torteno.lsss.core.config.data.files.FileFormatSetting;
import no.torteno.lsss.core.config.data.files.FileSettings;
import no.torteno.lsss.core.config.data.files.SelectionScope;
import no.torteno.lsss.core.data.sources.files.FileSet;
import no.torteno.lsss.layers.FileSelection;
import no.torteno.lsss.phantom.PhantomEchograms;
import no.torteno.lsss.phantom.echogram.PhantomFileLoader;
import no.torteno.lsss.phantom.echogram.PhantomFileManager;
import no.torteno.lsss.phantom.echogram.PhantomFileMatcher;
import no.torteno.prombe.core.files.PrombeFileTypes;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.Range2;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.TaskProgress;
import no.torteno.tools.swing.TaskRunner;
import no.torteno.tools.swing.files.FileType;

/**
 * Plugin configuration for PROMBE data files.
 *
 */
public final class PrombeDataSettings extends FileSettings {

    public final DirectorySetting rawDirectoryChooser;
    public final DirectorySetting processedDirectoryChooser;
    /**
     * Seconds, default 0. getTimeOffsetUnits converts it for FileSelection, and the file manager
     * listens to it directly.
     */
    public final FloatParameter timeOffset;
    /**
     * Default true; when false, updateSelection leaves the data range unchanged.
     */
    public final no.torteno.tools.param.BooleanParameter autoSelect;

    @SuppressWarnings("LeakingThisInConstructor")
    public PrombeDataSettings(no.torteno.lsss.plugins.Plugin module) {
        super(module, new ParameterName("PrombeDataConf", "PROMBE data files"), new no.torteno.lsss.core.config.data.files.OffsetConfiguration(new no.torteno.prombe.lsss.engine.core.ZeroPingOffset()), new FileFormatSetting(module.getFileFormats()));
        rawDirectoryChooser = new DirectorySetting("Select directory for PROMBE files", PrombeApp.rawDirectory, getApplication().getStore());
        processedDirectoryChooser = new DirectorySetting("Select directory for processed PROMBE files", PrombeApp.processedDirectory, getApplication().getStore());
        timeOffset = new FloatParameter(new ParameterName("PrombeTimeOffset", "Echosounder time minus PROMBE time"), 0.0f, Unit.SECONDS);
        autoSelect = new no.torteno.tools.param.BooleanParameter(new ParameterName("AutoSelect", "Automatically update file selection"), true);
        // A PrombeFileSelectionSetting, whose file filters follow the page's current file format.
        phantomDirectoryChooser = new PrombeFileSelectionSetting(this, "Select directory for phantom echogram files", PrombeApp.phantomDirectory, getApplication());
        fileManager = new PhantomFileManager(module, new PhantomFileLoader());
        // fileManager must already be built on the line above before its offset listener can be
        // attached here.
        timeOffset.getListeners().add(fileManager.getOffsetListener());
        // getFileIndex() is evaluated once here as the receiver of the method reference, so
        // FileSelection keeps that index object. this::getTimeOffsetUnits, by contrast, reads
        // timeOffset on every call.
        fileSelection = new FileSelection(getApplication(), getFileIndex()::getTimeIndex, this::getTimeOffsetUnits);

        // Deferred to the Swing event dispatch thread, so the monitor is created after this
        // constructor returns, and getComponent() is called at that later point.
        SwingUtilities.invokeLater(() -> {
            new no.torteno.lsss.phantom.echogram.PhantomFileMonitor(getComponent(), fileManager);
        });
        addDirectorySetting(rawDirectoryChooser);
        addDirectorySetting(processedDirectoryChooser);
        addDirectorySetting(phantomDirectoryChooser);
        // On a phantom directory change, an empty value becomes a null directory. The manager is
        // then updated with the currently selected files, and the files are matched again.
        phantomDirectoryChooser.getListeners().add(state -> {
            fileManager.setDirectory(state.orElse(null));
            fileManager.update(false, getSelectedFiles());
            refreshFileSelection();
        });
    }

    /**
     * Range2 changes from the data view are ignored while the selection is locked. The autoSelect
     * and file-event triggers below go straight to updateSelection without that check.
     */
    @Override
    public void setUp() {
        super.setUp();
        getRangeListeners().add(f -> fileManager.setDataRange(f));
        getContext().getViewer().getChanges().addListener(() -> SwingUtilities.invokeLater(() -> {
            if (!isSelectionLocked()) {
                updateSelection();
            }
        }));
        Listener updateSelection = SwingListeners.onEdt(this::updateSelection);
        autoSelect.getListeners().add(updateSelection);
        getFileEvents().add(updateSelection);
        // This listener runs PhantomEchograms.update on the task pool rather than calling the
        // refreshFileSelection method, and it does nothing while no raw directory is set.
        Listener refreshFileSelection
                = () -> ThreadPools.TaskPool.execute(() -> {
                    if (rawDirectoryChooser.getValue().isPresent()) {
                        PhantomEchograms.update(getPlugin());
                    }
                });
        rawDirectoryChooser.getListeners().add(refreshFileSelection);
        processedDirectoryChooser.getListeners().add(refreshFileSelection);
    }

    private final PhantomFileManager fileManager;

    private final DirectorySetting phantomDirectoryChooser;

    private final FileSelection fileSelection;

    @Override
    public List<? extends no.torteno.tools.param.Parameter<?>> getParameters() {
        // Builds a fresh list on each call, in this order: base parameters, directory parameters,
        // timeOffset, autoSelect.
        List<no.torteno.tools.param.Parameter<?>> p = new ArrayList<>();
        p.addAll(super.getParameters());
        p.addAll(getDirectoryParameters());
        p.add(timeOffset);
        p.add(autoSelect);
        return p;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);
        fileManager.update(active, getSelectedFiles());
    }

    @Override
    public boolean isValid() {
        // Short-circuits: the manager is asked about the selected files only when the base
        // settings are valid.
        return super.isValid() && fileManager.isAvailable(getSelectedFiles());
    }

    @Override
    protected boolean hasPendingChanges() {
        // Loading phantom files counts as a pending change, so the page stays pending until the
        // manager finishes.
        return super.hasPendingChanges() || fileManager.isLoading();
    }

    /**
     * Get the file manager.
     *
     * @return the file manager
     */
    public PhantomFileManager getFileManager() {
        return fileManager;
    }

    /**
     * @return the rawDirectoryChooser
     */
    public DirectorySetting getRawDirectoryChooser() {
        return rawDirectoryChooser;
    }

    /**
     * @return the processedDirectoryChooser
     */
    public DirectorySetting getProcessedDirectoryChooser() {
        return processedDirectoryChooser;
    }

    public List<DirectorySetting> getDirectoryChoosers() {
        return List.of(processedDirectoryChooser, phantomDirectoryChooser);
    }

    /**
     * @return the fileSelection
     */
    public FileSelection getFileSelection() {
        return fileSelection;
    }

    // Time offset in units of 100 ns
    private long getTimeOffsetUnits() {
        // Seconds times 1e7 gives 100 ns units; for example, 1.5 s becomes 15,000,000. The cast
        // truncates toward zero, so any fraction of a unit is dropped.
        return (long) (timeOffset.getFloat() * 1e7);
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshFileSelection();
    }

    private void refreshFileSelection() {
        // Either directory may be unset, in which case null is scanned. A changed match map is
        // given to the manager before listeners are told, and the reload follows. An equal map
        // leaves everything untouched.
        NavigableMap reports = PhantomFileMatcher.match(scanDirectory(phantomDirectoryChooser.getValue().orElse(null)).files, scanDirectory(rawDirectoryChooser.getValue().orElse(null)).files);
        if (!reports.equals(fileManager.getFiles())) {
            fileManager.setFiles(reports);
            fireChanged();
            fileManager.reload();
        }
    }

    @Override
    protected void applySelection(SelectionScope selection) {
        getFileIndex().select(selection);
        // The manager is invalidated after the index selection changes, so phantom data follow the
        // new selection.
        fileManager.invalidate();
    }

    /**
     * The progress total is the size of the selection after loading. Work files are loaded on a
     * task thread, not on the calling thread.
     */
    @Override
    protected void loadFiles(FileSet files, SelectionScope selection) {
        // Index load and invalidation finish before the task is queued, so the selection size read
        // for the progress total already reflects this load.
        getFileIndex().load(files, selection);
        fileManager.invalidate();
        TaskProgress progress = new TaskProgress("Loading PROMBE work files...",
                getFileIndex().getSelection().getFileList().size());
        ThreadPools.TaskPool.execute(() -> new TaskRunner(getComponent(), progress).run(
                        cancel -> {
                            ((PrombeApp) getPlugin()).getEngine().getWorkFiles()
                                    .loadWorkFiles(new ProgressMonitor(progress.getListener(), cancel));
                        }));
    }

    /**
     * The preprocessing runs with the engine's transducer settings. Assumes the owning plugin is a
     * PrombeApp. Any other plugin causes a ClassCastException.
     */
    @Override
    public no.torteno.tools.param.ParameterSet getParameterSet() {
        return ((PrombeApp) getPlugin()).getEngine().getTransducerSettings();
    }

    @Override
    protected FileType getFileType() {
        return PrombeFileTypes.ReportTypes;
    }

    @Override
    protected String getPreprocessedLabel() {
        return "Use preprocessed PROMBE data";
    }

    private void updateSelection() {
        if (autoSelect.getValue()) {
            setDataRange(getContext().getViewer().getVisibleRange().toRange());
        }
    }

    @Override
    public void setDataRange(Range2<Long> dataRange) {
        // The range is mapped through fileSelection, which uses the file index's time index and
        // the time offset, before the base class receives it.
        super.setDataRange(fileSelection.map(dataRange));
    }

    @Override
    public List<DirectoryFiles> getDirectoryFiles() {
        List<DirectoryFiles> f = super.getDirectoryFiles();
        List selectedFiles = listFiles(SelectionScope.SELECTED, false);
        // Each selected file is looked up in the manager's match map. Files with no phantom match
        // give null and are dropped, so three selected files with two matches add two phantom
        // entries.
        List phantomFiles = selectedFiles.stream()
                .map(fileManager.getFiles()::get)
                .filter(b -> b != null)
                .toList();
        f.add(new DirectoryFiles(phantomDirectoryChooser, phantomFiles));
        return f;
    }

}
