/*
 * Configures where the plugin's data files live and keeps a phantom echogram file manager in step
 * with them. Three directory choosers (raw, processed, phantom) feed a PhantomFileManager. When
 * the phantom directory changes, or on reload, phantom files are matched by time against raw
 * files, and the resulting map replaces the manager's files only if it differs. A user-set time
 * offset is pushed to the manager through a listener and, through FileSelection, shifts time
 * ranges. After initialize, navigator selection changes and the auto-select flag drive the
 * selected file set, and raw or processed directory changes start a phantom-directory update on a
 * background thread.
 */
package no.torteno.prombe.lsss.config;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;

import javax.swing.SwingUtilities;

import no.torteno.lsss.core.config.survey.DirectoryChooser;
import no.torteno.lsss.core.config.survey.datafiles.DataFileParameters;
import no.torteno.lsss.core.config.survey.datafiles.DataFilesConfiguration;
import no.torteno.lsss.core.config.survey.datafiles.DirectoryFiles;
import no.torteno.lsss.core.config.survey.datafiles.FileSet;
import no.torteno.lsss.core.config.survey.datafiles.ProcessedDirectoryChooser;
import no.torteno.lsss.core.config.survey.datafiles.RawDirectoryChooser;
import no.torteno.lsss.core.config.survey.datafiles.SourceDescription;
import no.torteno.lsss.core.config.survey.datafiles.WorkFiles;
import no.torteno.lsss.core.parameters.EngineParameters;
import no.torteno.lsss.phantom.FileSelection;
import no.torteno.lsss.phantom.PhantomDirectories;
import no.torteno.lsss.phantom.echogram.PhantomFileFormat;
import no.torteno.lsss.phantom.echogram.PhantomFileManager;
import no.torteno.lsss.phantom.echogram.PhantomFileMatcher;
import no.torteno.lsss.phantom.echogram.PhantomFileMonitor;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.prombe.common.feature.PrombeConstants;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.parameters.PrombeParameterSet;
import no.torteno.tools.concurrent.Threads;
import no.torteno.tools.events.Triggers;
import no.torteno.tools.function.Task;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Identifier;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.Range;
import no.torteno.tools.ui.BackgroundWorker;
import no.torteno.tools.ui.Listeners;
import no.torteno.tools.ui.ProgressMonitor;
import no.torteno.tools.ui.feature.FeatureCategory;

public final class PrombeDataFiles extends DataFilesConfiguration
{
    private final RawDirectoryChooser rawDirectoryChooser;
    private final ProcessedDirectoryChooser processedDirectoryChooser;
    /**
     * The offset is in seconds and defaults to 0. It reaches the file manager through its
     * time-offset listener and reaches FileSelection as ticks via getTimeOffsetTicks.
     */
    public final FloatParameter timeOffset;
    /**
     * Defaults to true, so file selection follows the navigator unless the user turns this off.
     */
    private final BooleanParameter autoSelect;
    private final PhantomFileManager fileManager;
    private final DirectoryChooser phantomDirectoryChooser;
    private final FileSelection fileSelection;

    public PrombeDataFiles(Plugin p)
    {
        super(p,
                new Identifier("PrombeDataConf", "PROMBE data files"),
                new DataFileParameters(new PrombeParameterSet()),
                new SourceDescription(p.getIdentifier()));
        rawDirectoryChooser = new RawDirectoryChooser(this,
                "Select directory for PROMBE files",
                PrombePlugin.rawDirectory, getApplication());
        processedDirectoryChooser = new ProcessedDirectoryChooser(this,
                "Select directory for processed PROMBE files",
                PrombePlugin.processedDirectory, getApplication());
        timeOffset = new FloatParameter(
                new Identifier("PrombeTimeOffset",
                        "Echosounder time minus PROMBE time"),
                0f,
                Unit.SECONDS);
        autoSelect = new BooleanParameter(
                new Identifier("AutoSelect",
                        "Automatically update file selection"),
                true);
        // This uses the package's own chooser subclass so the phantom directory offers only
        // phantom-format files.
        phantomDirectoryChooser = new PrombePhantomDirectoryChooser(
                this, "Select directory for phantom echogram files",
                PrombePlugin.phantomDirectory, getApplication());
        fileManager = new PhantomFileManager(p,
                new PhantomFileFormat());
        // The manager is subscribed as soon as the parameter exists, so every later change to the
        // offset reaches it.
        timeOffset.subscribe(fileManager.getTimeOffsetListener());
        // FileSelection receives a method reference rather than a value, so each shift reads the
        // current offset instead of the value at construction time.
        fileSelection = new FileSelection(getApplication(),
                getFileModel().getTimeIndex(), this::getTimeOffsetTicks);
        // The monitor is created later on the Swing event thread, after this constructor returns;
        // no reference to it is kept here.
        SwingUtilities
                .invokeLater(() -> new PhantomFileMonitor(
                        getDialogParent(), fileManager));
        addDirectoryChooser(rawDirectoryChooser);
        addDirectoryChooser(processedDirectoryChooser);
        addDirectoryChooser(phantomDirectoryChooser);
        // The order matters. The manager gets the new directory first (null when none is chosen),
        // then refreshes, and matching runs last, so updateFileSelection compares against the
        // refreshed file map.
        phantomDirectoryChooser.subscribe(d ->
        {
            fileManager.setDirectory(d.orElse(null));
            fileManager.refresh(false, getProcessingMode());
            updateFileSelection();
        });
    }

    @Override
    public void initialize()
    {
        // Listeners that use the session and navigator are attached only after super.initialize()
        // has run, not in the constructor.
        super.initialize();

        getProcessingModeChanges().addListener(fileManager::update);
        getSession().getNavigator().getSelectionChanges().addListener(Listeners.consumer(d ->
        {
            // Selection events that arrive while loading are ignored, so they cannot replace the
            // file set being loaded.
            if (!isLoading())
            {
                autoSelectFiles();
            }
        }));
        // Either turning auto-select on or changing the selection parameter re-runs
        // autoSelectFiles immediately.
        Listeners.runnable(this::autoSelectFiles).listenTo(autoSelect, getSelectionParameter());

        // Runs off the UI thread and watches only the raw and processed choosers. The phantom
        // directories are updated only when a raw directory is set.
        Triggers.runOn(Threads.BACKGROUND, () ->
        {
            if (rawDirectoryChooser.hasDirectory())
            {
                PhantomDirectories.update(getPlugin());
            }
        }).watch(rawDirectoryChooser, processedDirectoryChooser);
    }

    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        // Parameter order: inherited parameters, then directory parameters, then the time offset,
        // then auto-select.
        List<Parameter<?>> paras = new ArrayList<>();
        paras.addAll(super.getParameters());
        paras.addAll(getDirectoryParameters());
        paras.add(timeOffset);
        paras.add(autoSelect);
        return paras;
    }

    @Override
    protected void setUsePreprocessed(boolean b)
    {
        super.setUsePreprocessed(b);
        // The base class records the flag first, then the manager refreshes with the same value.
        fileManager.refresh(b, getProcessingMode());
    }

    @Override
    public boolean isReady()
    {
        // && short-circuits, so fileManager.update runs only when the base configuration is ready.
        return super.isReady() && fileManager.update(getProcessingMode());
    }

    @Override
    protected boolean isModified()
    {
        // The configuration counts as modified if either its own parameters or the phantom file
        // manager changed.
        return super.isModified() || fileManager.isModified();
    }

    public PhantomFileManager getFileManager()
    {
        return fileManager;
    }

    public DirectoryChooser getRawDirectoryChooser()
    {
        return rawDirectoryChooser;
    }

    public DirectoryChooser getProcessedDirectoryChooser()
    {
        return processedDirectoryChooser;
    }

    public List<DirectoryChooser> getDirectoryChoosers()
    {
        // Only the processed and phantom choosers are listed; the raw chooser is reached through
        // getRawDirectoryChooser.
        return List.of(processedDirectoryChooser,
                phantomDirectoryChooser);
    }

    public FileSelection getFileSelection()
    {
        return fileSelection;
    }

    private long getTimeOffsetTicks()
    {
        // A tick is 100 ns, 1e7 per second. For example, 1.5 s becomes 15,000,000 ticks, and the
        // cast truncates toward zero, so -0.00000009 s becomes 0.
        return (long) (timeOffset.getValue() * 1e7);
    }

    @Override
    public void reload()
    {
        super.reload();
        // After the base reload, the phantom-to-raw matching is rebuilt so the manager reflects
        // the reloaded directories.
        updateFileSelection();
    }

    private void updateFileSelection()
    {
        // Match the phantom echogram files to the raw PROMBE files
        NavigableMap m = PhantomFileMatcher
                .match(readDirectory(phantomDirectoryChooser.getDirectory())
                        .getFilesByTime(),
                readDirectory(rawDirectoryChooser.getDirectory())
                        .getFilesByTime());
        // An unchanged match returns early, so listeners are not notified of a change that did not
        // happen.
        if (m.equals(fileManager.getFiles()))
        {
            return;
        }
        // The new map is stored before either event fires, so listeners of both events see the
        // updated files.
        fileManager.setFiles(m);
        fireChanged();
        fileManager.fireFilesChanged();
    }

    @Override
    protected void setSelectedFiles(FileSet selectedFiles)
    {
        getFileModel().select(selectedFiles);
        // The manager is told after the file model has its new selection, so it reads the current
        // one.
        fileManager.onSelectionChanged();
    }

    @Override
    protected void loadWorkFiles(WorkFiles workFiles, FileSet selectedFiles)
    {
        getFileModel().load(workFiles, selectedFiles);
        fileManager.onSelectionChanged();
        // The progress total is the number of files selected after load(), so the model must be
        // loaded before this line.
        ProgressMonitor p
                = new ProgressMonitor(
                        "Loading PROMBE work files...",
                        getFileModel().getSelection()
                                .getFiles().size());
        BackgroundWorker w = new BackgroundWorker(getApplication().getMainFrame(),
                p.getDialog());
        // The plugin info load runs on the worker and reports progress through the monitor's
        // listener.
        w.execute(
                (Task) () -> getPlugin().getPluginInfo().load(p.getListener()));
    }

    @Override
    public EngineParameters getEngineParameters()
    {
        // The cast requires the owning plugin to be a PrombePlugin; any other plugin throws
        // ClassCastException.
        return ((PrombePlugin) getPlugin())
                .getEngine().getSettings().engineParameters;
    }

    @Override
    protected FeatureCategory getPluginCategory()
    {
        return PrombeConstants.CATEGORY;
    }

    @Override
    protected String getPreprocessedLabel()
    {
        return "Use preprocessed PROMBE data";
    }

    private void autoSelectFiles()
    {
        // With auto-select off, navigator selection is ignored and the current file set stays as
        // it is.
        if (autoSelect.getValue())
        {
            setSelectedFiles(this.getSession().getNavigator()
                    .getSelectedFileSet());
        }
    }

    @Override
    public void setTimeRange(Range<Long> sources)
    {
        // The range is shifted by the time offset through FileSelection before the base class
        // stores it.
        super.setTimeRange(fileSelection.shift(sources));
    }

    @Override
    public List<DirectoryFiles> getDirectoryFiles()
    {
        // Extends the inherited list with a phantom entry, so super.getDirectoryFiles must return
        // a modifiable list.
        List<DirectoryFiles> directoryFiles
                = super.getDirectoryFiles();
        // Each data file is looked up in the manager's match map, and files with no matched
        // phantom file are dropped by the null filter.
        List files
                = getFiles(FileSet.ALL, false).stream()
                        .map(fileManager.getFiles()::get)
                        .filter(Objects::nonNull).toList();
        directoryFiles
                .add(new DirectoryFiles(
                        phantomDirectoryChooser, files));
        return directoryFiles;
    }
}
