/*
 * Holds the Prombe data-set configuration on top of the base data-set settings: raw, processed and
 * phantom directory selectors, a time offset and an auto-select flag. A PhantomSelection tracks
 * the phantom files and follows time-offset changes. A WorkLoader shifts selected time ranges by
 * the offset before they reach the base select. initialize connects the time-range, time-navigator
 * and directory events, and raw or processed directory changes queue a work-file rescan. refresh
 * and phantom directory changes rebuild the merged phantom and raw file map, and fire a selection
 * change only when that map differs.
 */
package no.torteno.prombe.lsss.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NavigableMap;

import no.torteno.lsss.core.config.data.DirectorySelector;
import no.torteno.lsss.core.config.data.sets.DataSetSettings;
import no.torteno.lsss.core.config.data.sets.DataSetStore;
import no.torteno.lsss.core.config.data.sets.InputDirectorySelector;
import no.torteno.lsss.core.config.data.sets.OutputDirectorySelector;
import no.torteno.lsss.core.config.data.sets.WorkFileList;
import no.torteno.lsss.core.config.data.sets.WorkFileSelection;
import no.torteno.lsss.gui.ToolBarBuilder;
import no.torteno.lsss.gui.ToolBarGroup;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.work.WorkFileScanner;
import no.torteno.lsss.work.WorkLoader;
import no.torteno.lsss.work.phantom.PhantomFileMerger;
import no.torteno.lsss.work.phantom.PhantomSelection;
import no.torteno.lsss.work.phantom.PhantomSelectionStore;
import no.torteno.lsss.work.phantom.PhantomSettings;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.context.DefaultParams;
import no.torteno.prombe.lsss.resources.ProbeResources;
import no.torteno.tools.Progress;
import no.torteno.tools.concurrent.TaskQueue;
import no.torteno.tools.events.ChangeListener;
import no.torteno.tools.events.EventListeners;
import no.torteno.tools.gui.BackgroundTask;
import no.torteno.tools.gui.EdtListeners;
import no.torteno.tools.gui.ThrowingRunnable;
import no.torteno.tools.gui.icons.IconSource;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.IntegerParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.TextKey;
import no.torteno.tools.params.Unit;
import no.torteno.tools.ranges.Range;

public class PrombeDataSetSettings extends DataSetSettings {

    /**
     * Id under which the toggle button is added to the DATA toolbar group.
     */
    private static final String TOGGLE_BUTTON_ID = "PrombeDataSetToggleButton";

    public final InputDirectorySelector rawDirSelector;
    public final OutputDirectorySelector processedDirSelector;
    public final IntegerParameter timeOffset;
    public final BooleanParameter autoSelect;
    private final DirectorySelector phantomDirSelector;
    /**
     * Package-private so PrombeDirectorySelector can drive it when the phantom directory changes.
     */
    final PhantomSelection selectionManager;
    private final WorkLoader workLoader;
    /**
     * Keeps the last merged file map; updateSelection compares against it so that unchanged
     * folders fire no event.
     */
    private final PhantomSelectionStore selectionStore;

    public PrombeDataSetSettings(Plugin plugin) {
        super(plugin, new TextKey("PrombeDataConf", "Prombe data files"),
                new WorkFileSelection(new DefaultParams()),
                new DataSetStore(plugin.getCore()));
        rawDirSelector = new InputDirectorySelector(this, "Select directory for Prombe files", PrombePlugin.RAW_DIR, getCore());
        processedDirSelector = new OutputDirectorySelector(this, "Select directory for processed Prombe files", PrombePlugin.PROCESSED_DIR, getCore());
        timeOffset = new IntegerParameter(new TextKey("PrombeTimeOffset", "Echosounder time minus Prombe time"), 0, Unit.SECONDS, "");
        autoSelect = new BooleanParameter(new TextKey("AutoSelect", "Automatically update file selection"), true, "");
        phantomDirSelector = new PrombeDirectorySelector(this, "Select directory for phantom echogram files", PrombePlugin.PHANTOM_DIR, getCore());
        selectionManager = new PhantomSelection(getCore(), new PhantomSettings());
        // Any change of the time offset notifies the phantom selection through its own change
        // listener.
        timeOffset.getChangeEvents().addListener(selectionManager.getChangeListener());
        selectionStore = new PhantomSelectionStore(getStorageKey());
        // The loader gets the file index of the current selection. It receives getTimeOffsetNanos
        // as a method reference rather than a value, so it can read the offset in force when it is
        // called.
        workLoader = new WorkLoader(getCore(), getFileSelection().getFileIndex(), this::getTimeOffsetNanos);
        // The raw and processed selectors are also listened to in initialize; the phantom one
        // reacts through its own onDirectoryChanged.
        addDirectorySelector(rawDirSelector);
        addDirectorySelector(processedDirSelector);
        addDirectorySelector(phantomDirSelector);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Each new time range of the data set is copied into the phantom selection.
        getTimeRangeEvents().addValueListener(value -> selectionManager.setTimeRange((Range<Long>) value));
        // Navigator selections, wrapped with EdtListeners, are applied only when the settings are
        // not locked and auto-select is on. They go through select, which applies the time offset
        // first.
        getMainWindow().getTimeNavigator().getSelectionEvents().addValueListener(EdtListeners.wrap(value -> {
            if (!isLocked() && autoSelect.getValue()) {
                select((Range<Long>) value);
            }
        }));
        // Turning auto-select on immediately selects the navigator's current range; turning it off
        // leaves the selection as it is.
        autoSelect.getChangeEvents().addListener(() -> {
            if (autoSelect.getValue()) {
                select(getMainWindow().getTimeNavigator().getSelectedRange());
            }
        });
        // One queued listener on TaskQueue.DEFAULT serves both directories. It scans work files
        // only when a raw directory is set, so a processed-directory change with no raw directory
        // does nothing.
        ChangeListener trigger = EventListeners.queued(TaskQueue.DEFAULT, () -> {
            if (rawDirSelector.hasDirectory()) {
                WorkFileScanner.scan(getPlugin());
            }
        });
        rawDirSelector.getChangeEvents().addListener(trigger);
        processedDirSelector.getChangeEvents().addListener(trigger);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // A new list per call, in the order: base parameters, directory parameters, time offset,
        // auto-select.
        List<Parameter<?>> list = new ArrayList<>();
        list.addAll(super.getParameters());
        list.addAll(getDirectoryParameters());
        list.add(timeOffset);
        list.add(autoSelect);
        return list;
    }

    @Override
    protected void setActive(boolean val) {
        super.setActive(val);
        // Activating or deactivating also enables or disables the phantom selection for the
        // current selection range.
        selectionManager.setEnabled(val, getSelectionRange());
    }

    @Override
    public boolean isValid() {
        // Valid only when the base settings and the phantom selection for the current range are
        // both valid.
        return super.isValid() && selectionManager.isValid(getSelectionRange());
    }

    @Override
    protected boolean isModified() {
        // Modified when either the base settings or the phantom selection have changed.
        return super.isModified() || selectionManager.isModified();
    }

    public PhantomSelection getSelectionManager() {
        return selectionManager;
    }

    public DirectorySelector getRawDirSelector() {
        return rawDirSelector;
    }

    public DirectorySelector getProcessedDirSelector() {
        return processedDirSelector;
    }

    public List<DirectorySelector> getDirSelectors() {
        // Holds only the processed and phantom selectors; the raw selector comes from
        // getRawDirSelector.
        return Arrays.asList(processedDirSelector, phantomDirSelector);
    }

    public WorkLoader getWorkLoader() {
        return workLoader;
    }

    private long getTimeOffsetNanos() {
        // Scales the integer offset by 10,000,000: an offset of 3 gives 30,000,000 and -2 gives
        // -20,000,000. The product is computed in long, so no int value can overflow it.
        return 10_000_000L * timeOffset.getValue();
    }

    @Override
    public void refresh() {
        super.refresh();
        updateSelection();
    }

    /**
     * Merges the files listed in the phantom and raw directories into one map. The store is
     * updated and a selection change is fired only when the map differs, so repeated refreshes
     * with unchanged folders stay silent.
     */
    final void updateSelection() {
        NavigableMap strataMap = PhantomFileMerger.merge(listFiles(phantomDirSelector.getDirectory()).files,
                listFiles(rawDirSelector.getDirectory()).files);
        if (!strataMap.equals(selectionStore.getFiles())) {
            selectionStore.setFiles(strataMap);
            fireSelectionChanged();
        }
    }

    protected void clearFiles() {
        // Empties the file selection and resets the phantom selection together.
        getFileSelection().clear();
        selectionManager.reset();
    }

    protected void loadFiles(WorkFileList files) {
        // Setting the files and resetting the phantom selection happen at once. Loading the work
        // file store then runs as a background task over the main frame with silent progress, so
        // this method returns before loading ends.
        getFileSelection().setFiles(files);
        selectionManager.reset();
        new BackgroundTask(getMainWindow().getFrame(),
                "Loading Prombe work files")
                .start((ThrowingRunnable) () -> getPlugin().getWorkFileStore().load(Progress.silent()));
    }

    public void addToolBarButton(ToolBarBuilder toolBar) {
        toolBar.addButton(TOGGLE_BUTTON_ID, getToggleAction(), "KoronaToolBarButton", ToolBarGroup.DATA);
    }

    protected IconSource getIcon() {
        return ProbeResources.ICON;
    }

    protected String getUsePreprocessedText() {
        return "Use preprocessed Prombe data";
    }

    @Override
    public void select(Range<Long> bounds) {
        // Bounds are shifted through the work loader's offset before the base class selects them.
        // Both the navigator listener and the auto-select toggle reach the base class through this
        // method.
        super.select(workLoader.applyOffset(bounds));
    }

}
