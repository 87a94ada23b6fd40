/*
 * Configures PROFOS data files by adding a directory selector, a time offset and an auto-select
 * flag to the base data-files configuration, and loads files through ProfosFileLoader. The time
 * offset in seconds feeds a TimeOffsetMapper, which shifts selected spans before they reach the
 * base class. After initialize, navigator moves, auto-select toggles and file list changes load
 * the navigator's current file while auto-select is on. Selecting a directory reloads the data on
 * a worker thread.
 */
package no.torteno.profos.plugin2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.data.catalog.DatasetCatalog;
import no.torteno.korona.data.dataset.Dataset;
import no.torteno.korona.data.io.file.FileDatasets;
import no.torteno.lsss.core.data.external.FileSelector;
import no.torteno.lsss.core.data.external.files.AbstractDataFilesConf;
import no.torteno.lsss.core.data.external.files.DataFile;
import no.torteno.lsss.core.data.external.files.DataFilesSettings;
import no.torteno.lsss.core.data.external.files.DirectorySelector;
import no.torteno.lsss.core.data.external.files.FileGroup;
import no.torteno.lsss.core.output.OutputSettings;
import no.torteno.lsss.plugins.LsssPlugin;
import no.torteno.lsss.time.DataReloader;
import no.torteno.lsss.time.TimeOffsetMapper;
import no.torteno.profos.core.data.formats.directory.DirectoryDatasetFilter;
import no.torteno.profos.core.data.formats.directory.DirectoryDatasets;
import no.torteno.profos.core.ui.ProfosStyles;
import no.torteno.profos.plugin.ProfosMainPlugin;
import no.torteno.profos.timeseries.ProfosFileLoader;
import no.torteno.tools.WorkContext;
import no.torteno.tools.event.Listener;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.ParameterInfo;
import no.torteno.tools.params.Unit;
import no.torteno.tools.ranges.Span;
import no.torteno.tools.swing.ProgressRunner;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.style.DisplayStyle;
import no.torteno.tools.task.ThreadPolicy;

public final class ProfosPlugin extends AbstractDataFilesConf {
    public final DirectorySelector directorySelector;
    public final FloatParameter profosTimeOffset;
    public final BooleanParameter autoSelect;
    private final TimeOffsetMapper timeOffsetProvider;

    public ProfosPlugin(LsssPlugin app, DataFilesSettings config) {
        super(app, new ParameterInfo("ProfosDataConf", "PROFOS data files"), config, new ProfosFileLoader(app.getApplication().getDataServices().getReader()));
        this.directorySelector = new DirectorySelector(this, "Select directory for PROFOS files", ProfosMainPlugin.appDescriptor, getApplication());
        // The offset is echosounder time minus PROFOS time, in seconds, and starts at 0.
        this.profosTimeOffset = new FloatParameter(new ParameterInfo("ProfosTimeOffset", "Echosounder time minus PROFOS time"), 0.0f, Unit.SECONDS);
        this.autoSelect = new BooleanParameter(new ParameterInfo("AutoSelect", "Automatically update file selection"), true);
        // The mapper receives computeTimeOffset as a method reference rather than a fixed number,
        // so it is tied to the parameter's value instead of a copy.
        this.timeOffsetProvider = new TimeOffsetMapper(getApplication(), getSettings().getDataHolder(), this::computeTimeOffset);
        addSelector(this.directorySelector);
    }

    @Override
    public void initialize() {
        // Listeners are added only after base initialization.
        super.initialize();
        // Position changes trigger auto-selection only while no load is running, so a load in
        // progress does not set off another file selection.
        getView().getNavigator().getPositionListeners().add(SwingListeners.onEdt(n -> {
            if (!isLoading()) {
                applyAutoSelection();
            }
        }));
        // One listener, run on the Swing event thread, is shared by the auto-select parameter and
        // the file list, so switching auto-select on also loads the current file at once.
        Listener autosel = SwingListeners.onEdt((Runnable) this::applyAutoSelection);
        this.autoSelect.getListeners().add(autosel);
        getFileListeners().add(autosel);
        // Runs on a worker thread and reloads only when a directory is actually selected, so
        // events that leave it unselected cause no reload.
        this.directorySelector.getListeners().add(Listeners.on(ThreadPolicy.WORKER, () -> {
            if (this.directorySelector.isSelected()) {
                DataReloader.reload(getPlugin());
            }
        }));
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // The order is base parameters, then selector parameters, then the time offset and
        // auto-select.
        List<Parameter<?>> args = new ArrayList<>();
        args.addAll(super.getParameters());
        args.addAll(getSelectorParameters());
        args.add(this.profosTimeOffset);
        args.add(this.autoSelect);
        return args;
    }

    @Override
    protected void addDatasetFilters(JComponent filterComp, Collection<? extends Dataset> prototypes) {
        // File-based and directory-based filters are added independently, so a mix of prototypes
        // gets both kinds and a set with neither gets none.
        if (FileDatasets.filter(prototypes).findAny().isPresent()) {
            super.addDatasetFilters(filterComp, prototypes);
        }
        if (DirectoryDatasets.filter(prototypes).findAny().isPresent()) {
            new DirectoryDatasetFilter((DatasetCatalog) getApplication().getDataServices().getCatalog(), prototypes).addTo(filterComp);
        }
    }

    protected boolean isSelectionEnabled() {
        return false;
    }

    public FileSelector getDirectorySelector() {
        return this.directorySelector;
    }

    /**
     * No default selection and no extra selections are offered.
     */
    public FileSelector getDefaultSelection() {
        return null;
    }

    public List<FileSelector> getExtraSelections() {
        return List.of();
    }

    public TimeOffsetMapper getTimeOffsetProvider() {
        return this.timeOffsetProvider;
    }

    private long computeTimeOffset() {
        // Converts seconds to units of 100 ns by multiplying by 10^7 and truncating: 0.25 s gives
        // 2,500,000 and -1.5 s gives -15,000,000.
        return (long) (this.profosTimeOffset.getValue() * 1.0E7d);
    }

    protected void loadFile(DataFile file) {
        getSettings().selectFile(file);
    }

    /**
     * The file is assigned to its group first, and then all work files are reread under a progress
     * dialog with an empty work context.
     */
    protected void loadWorkFiles(FileGroup profosType, DataFile file) {
        getSettings().assignFile(profosType, file);
        new ProgressRunner(getApplication().getFrame(), "Loading PROFOS work files...").run(() -> {
            getPlugin().getWorkFiles().readWorkFiles(WorkContext.empty());
        });
    }

    public OutputSettings getOutputSettings() {
        return null;
    }

    protected DisplayStyle getDefaultFormat() {
        return ProfosStyles.DEFAULT;
    }

    protected String getUnusedLabel() {
        return "Not in use";
    }

    /**
     * Does nothing when auto-select is off; otherwise it loads whatever file the navigator
     * currently shows.
     */
    private void applyAutoSelection() {
        if (this.autoSelect.getValue()) {
            loadFile(getView().getNavigator().getCurrentFile());
        }
    }

    @Override
    public void setSelectedSpan(Span<Long> entryTime) {
        // The span is mapped through the time offset mapper before the base class sees it.
        super.setSelectedSpan(this.timeOffsetProvider.mapSpan(entryTime));
    }
}
