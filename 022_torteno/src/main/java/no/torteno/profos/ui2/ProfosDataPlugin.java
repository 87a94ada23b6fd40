/*
 * Configures the PROFOS file source: which directory to read, how PROFOS time relates to
 * echosounder time, and whether the file selection follows the host's current file. Changed files
 * are turned into data files by a ProfosFileFactory over the source's store. After initialize,
 * host selection changes, auto-select toggles and file list changes all lead to updateSelection,
 * and a valid directory change reloads the plugin's work files. Time intervals passed to
 * applyTimeOffset are shifted by the PROFOS offset before the superclass handles them.
 */
package no.torteno.profos.ui2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.data.file.DataFile;
import no.torteno.korona.data.formats.raw.RawFileFilter;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.core.data.sources.files.FileItem;
import no.torteno.lsss.core.data.sources.files.FileSet;
import no.torteno.lsss.core.data.sources.files.FileSourceConfiguration;
import no.torteno.lsss.core.data.sources.files.FileSourceModel;
import no.torteno.lsss.core.selection.SelectionFilter;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.sync.TimeOffsetProvider;
import no.torteno.lsss.sync.WorkFileSync;
import no.torteno.profos.common.data.io.work.WorkFileDetails;
import no.torteno.profos.common.data.io.work.WorkFileFilter;
import no.torteno.profos.common.format.FormatReaders;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.work.ProfosFileFactory;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.ui.BusyDialog;
import no.torteno.tools.gui.file.ReaderFactory;
import no.torteno.tools.range.Span;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;

import org.jspecify.annotations.Nullable;

public final class ProfosDataPlugin extends FileSourceConfiguration {

    private final DirectorySetting directoryParameter = new DirectorySetting(this, "Select directory for PROFOS files", ProfosPlugin.profosDescriptor, getHost());

    /**
     * Stored in seconds with a default of 0, and read as milliseconds by computeTimeOffsetMillis.
     */
    public final FloatParameter timeOffsetParameter = new FloatParameter(new ParameterName("ProfosTimeOffset", "Echosounder time minus PROFOS time"), 0f, Unit.SECONDS);

    private final BooleanParameter autoSelectParameter = new BooleanParameter(new ParameterName("AutoSelect", "Automatically update file selection"), true);

    /**
     * The provider is given computeTimeOffsetMillis rather than a fixed value, so it can read the
     * current parameter instead of the value at construction.
     */
    private final TimeOffsetProvider timeOffsetProvider = new TimeOffsetProvider(getHost(), getModel().getStore(), this::computeTimeOffsetMillis);

    public ProfosDataPlugin(
        Plugin environment,
        FileSourceModel dataSource
    ) {
        super(environment, new ParameterName("ProfosDataConf", "PROFOS data files"), dataSource, new ProfosFileFactory(dataSource.getStore()));
        addDirectoryParameter(directoryParameter);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Host selection changes are skipped while files are loading, and all selection updates
        // run on the Swing event thread.
        getContext().getSelection().getChanges().addListener(SwingListeners.onEdt(() -> {
            if (!isLoading())
                updateSelection();
        }));
        // Turning auto-select on and a changed file list both call updateSelection, so enabling
        // the option selects the host's current file at once.
        new ListenerRegistry().register(SwingListeners.onEdt(this::updateSelection)::changed, autoSelectParameter, getFileListChanges());
        Listener listener = SwingListeners.onEdt(() -> {
            // Work files are reloaded only for a valid directory.
            if (directoryParameter.isValid())
                WorkFileSync.reload(getPlugin());
        });
        directoryParameter.getListeners().add(listener);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        List list = new ArrayList<>();
        list.addAll(super.getParameters());
        list.addAll(getSourceParameters());
        list.add(timeOffsetParameter);
        list.add(autoSelectParameter);
        return list;
    }

    @Override
    protected void showFileInfo(JComponent owner, Collection<? extends DataFile> dataFiles) {
        // The two checks are independent, so a mix of raw and work files shows both the standard
        // information and the work file details.
        if (RawFileFilter.select(dataFiles).findAny().isPresent()) {
            super.showFileInfo(owner, dataFiles);
        }
        if (WorkFileFilter.select(dataFiles).findAny().isPresent()) {
            new WorkFileDetails(dataFiles).show(owner);
        }
    }

    protected boolean isSelectionRequired() {
        return false;
    }

    public DirectorySetting getDirectoryParameter() {
        return directoryParameter;
    }

    public @Nullable DirectorySetting getOptionalParameter() {
        return null;
    }

    public List<DirectorySetting> getExtraParameters() {
        return List.of();
    }

    public TimeOffsetProvider getTimeOffsetProvider() {
        return timeOffsetProvider;
    }

    private long computeTimeOffsetMillis() {
        // The cast truncates toward zero, so 1.5 s gives 1500 ms and 0.0004 s gives 0.
        return (long) (timeOffsetParameter.getFloat() * 1000);
    }

    /**
     * Select a single file from the list of available files.
     * 
     * @param selectedFile File to select
     */
    protected void selectFile(FileItem selectedFile) {
        getModel().select(selectedFile);
    }

    protected void loadFiles(FileSet selectedFiles, FileItem selectedFile) {
        // The model loads the selected files first, and then the work files are loaded behind a
        // busy dialog on the main frame.
        getModel().load(selectedFiles, selectedFile);
        // Load the work files while a progress dialog is shown
        new BusyDialog(getHost().getGui().getFrame(), "Loading PROFOS work files...").runSimple(() -> getPlugin().getWorkFileHandler().loadWorkFiles(new ProgressMonitor()));
    }

    public @Nullable SelectionFilter getSelectionFilter() {
        return null;
    }

    protected ReaderFactory getFileReader() {
        return FormatReaders.PROFOS;
    }

    protected String getUnusedMessage() {
        return "Not in use";
    }

    private void updateSelection() {
        // With auto-select off, changes to the host's current file leave this plugin's selection
        // alone.
        if (autoSelectParameter.getValue()) {
            selectFile(getContext().getSelection().getCurrentFile());
        }
    }

    @Override
    public void applyTimeOffset(Span<Long> offset) {
        // The interval is shifted by the provider before the superclass applies it.
        super.applyTimeOffset(timeOffsetProvider.shiftInterval(offset));
    }
}
