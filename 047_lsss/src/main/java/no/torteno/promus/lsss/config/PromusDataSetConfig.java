/*
 * Configures the Promus data set on top of the host's DataConfiguration: raw, processed and
 * phantom directory selectors, a time offset and an auto-select switch. A phantom file set and a
 * source mapping merged from the phantom and raw directories are kept in step as files and
 * directories change. A ping navigator matches time slots using the current offset, and after work
 * files load, each file's positions are checked against the matched slots and large gaps are
 * reported in a dialog.
 */
package no.torteno.promus.lsss.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NavigableMap;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.files.DataFile;
import no.torteno.korona.data.model.TimeSlot;
import no.torteno.lsss.core.config.project.DirectorySelector;
import no.torteno.lsss.core.config.project.data.DataConfiguration;
import no.torteno.lsss.core.config.project.data.DataDirectorySelector;
import no.torteno.lsss.core.config.project.data.DataSetContext;
import no.torteno.lsss.core.config.project.data.FileListModel;
import no.torteno.lsss.core.config.project.data.ProcessedDirectorySelector;
import no.torteno.lsss.core.config.project.data.WorkFileLoader;
import no.torteno.lsss.echogram.EchogramRefresh;
import no.torteno.lsss.echogram.PingNavigator;
import no.torteno.lsss.echogram.phantom.PhantomFileReader;
import no.torteno.lsss.echogram.phantom.PhantomFileSet;
import no.torteno.lsss.echogram.phantom.SourceMapping;
import no.torteno.lsss.echogram.phantom.SourceMaps;
import no.torteno.lsss.plugins.FeatureModule;
import no.torteno.lsss.toolbar.Toolbar;
import no.torteno.lsss.toolbar.ToolbarSection;
import no.torteno.promus.help.PromusHelp;
import no.torteno.promus.lsss.PromusModule;
import no.torteno.tools.Formatter;
import no.torteno.tools.ProgressMonitor;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.event.ChangeListener;
import no.torteno.tools.event.Listeners;
import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.Caption;
import no.torteno.tools.params.IntParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.Unit;
import no.torteno.tools.range.Query;
import no.torteno.tools.swing.ProgressTask;
import no.torteno.tools.swing.SwingThread;
import no.torteno.tools.swing.help.HelpTopic;

public class PromusDataSetConfig extends DataConfiguration {

    private static final String toggleButtonId = "PromusDataSetToggleButton";
    /**
     * Largest distance, in metres, between a file's slot position and its matched slot before
     * warnAboutPositionOffsets lists the file.
     */
    private static final int positionToleranceMetres = 25;

    public final DataDirectorySelector rawFileSelector = new DataDirectorySelector(this,
            "Select directory for raw sonar files",
            PromusModule.rawDirectorySetting, getHost());
    public final ProcessedDirectorySelector processedFileSelector = new ProcessedDirectorySelector(this,
            "Select directory for processed sonar files",
            PromusModule.processedDirectorySetting, getHost());
    /**
     * Per its caption, echosounder time minus sonar time in whole Unit.TIME units;
     * getTimeOffsetTicks scales it for the navigator, and the constructor makes each change notify
     * positionLayers.
     */
    public final IntParameter timeOffset = new IntParameter(new Caption("MS70 time offset",
            "Echosounder time minus MS70 time"), 0, Unit.TIME, "");
    /**
     * When true, timeline range changes and switching this on reapply the time offset, so the file
     * selection follows the visible range.
     */
    public final BooleanParameter autoSelect = new BooleanParameter(new Caption("AutoSelect",
            "Automatically update file selection"), true, "");

    private final DirectorySelector phantomFileSelector = new PhantomDirectorySelector(this,
            "Select directory for phantom echogram files",
            PromusModule.phantomDirectorySetting, getHost());

    /**
     * Package-private so PhantomDirectorySelector can update it when the phantom directory
     * changes.
     */
    final PhantomFileSet positionLayers = new PhantomFileSet(getHost(), new PhantomFileReader());

    private final SourceMapping sourceMap;
    private final PingNavigator navigator;

    public PromusDataSetConfig(FeatureModule plugin) {
        super(plugin, new Caption("DataConfPromus", "Promus data files"),
                new FileListModel(new PromusDefaultAttributes()), new DataSetContext(plugin.getHost()));
        timeOffset.changed().add(positionLayers.getChangeListener());

        sourceMap = new SourceMapping(getSourceProvider());
        // The navigator gets a method reference, not a value, so it reads timeOffset afresh on
        // each use and needs no rebuilding when the offset changes.
        navigator = new PingNavigator(getHost(), getFileList().getTimeIndex(), this::getTimeOffsetTicks);

        addSelector(rawFileSelector);
        addSelector(processedFileSelector);
        addSelector(phantomFileSelector);
    }

    @Override
    public void initialize() {
        super.initialize();
        getSelectionEvents().subscribe(topic -> positionLayers.applyRange(topic));

        // Wrapped with SwingThread so the handler runs on the Swing thread; nothing happens while
        // isUpdating() is true.
        getApplication().getTimeline().rangeChanged().subscribe(SwingThread.wrap(timeRange -> {
            if (!isUpdating() && autoSelect.get())
                applyTimeOffset(timeRange);
        }));

        // Turning auto-select on applies the offset to the current visible range at once; turning
        // it off leaves the last selection as it is.
        autoSelect.changed().add(SwingThread.wrapRunnable(() -> {
            if (autoSelect.get())
                applyTimeOffset(getApplication().getTimeline().getVisibleRange());
        }));

        // The echogram reload runs on the shared thread pool and only while the raw selector is
        // enabled; it is attached to the raw and processed selectors, while phantom changes go
        // through PhantomDirectorySelector.
        ChangeListener reloadMapData = Listeners.runOn(ThreadPools.SHARED, () -> {
            if (rawFileSelector.isEnabled())
                EchogramRefresh.refresh(getProject());
        });

        rawFileSelector.changed().add(reloadMapData);
        processedFileSelector.changed().add(reloadMapData);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        List<Parameter<?>> list = new ArrayList<>();
        list.addAll(super.getParameters());
        list.addAll(getSelectors());
        list.add(timeOffset);
        list.add(autoSelect);

        return list;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);

        // The phantom file set follows the new active flag and the current data range, after the
        // base class has switched state.
        positionLayers.update(active, getDataRange());
    }

    @Override
    public boolean isConfigured() {
        // Not configured until the phantom file set is also ready for the current data range.
        return super.isConfigured() && positionLayers.isReady(getDataRange());
    }

    @Override
    protected boolean hasPendingChanges() {
        return super.hasPendingChanges() || positionLayers.hasChanges();
    }

    public PhantomFileSet getPositionLayers() {
        return positionLayers;
    }

    public DirectorySelector getRawFileSelector() {
        return rawFileSelector;
    }

    public DirectorySelector getProcessedFileSelector() {
        return processedFileSelector;
    }

    public List<DirectorySelector> getFileSelectors() {
        // Only processed and phantom; the raw selector is reached through getRawFileSelector.
        return Arrays.asList(processedFileSelector, phantomFileSelector);
    }

    public PingNavigator getNavigator() {
        return navigator;
    }

    // Time offset converted to time ticks
    private long getTimeOffsetTicks() {
        // The long literal makes the product a long, so offsets beyond about 214 don't overflow
        // int; an offset of 2 gives 20,000,000 ticks.
        return timeOffset.get() * 10000000L;
    }

    @Override
    public void onFilesChanged() {
        super.onFilesChanged();
        updateOffsetMap();
    }

    final void updateOffsetMap() {
        // Both directories are scanned afresh on every call, phantom first, and their file lists
        // merged; the map is stored and refreshed only when it differs from the current one, so
        // unchanged directories cause no refresh.
        NavigableMap r = SourceMaps.merge(
                scan(phantomFileSelector.getDirectory()).files,
                scan(rawFileSelector.getDirectory()).files);
        if (!r.equals(sourceMap.get())) {
            sourceMap.set(r);
            refresh();
        }
    }

    @Override
    protected void clearSelections() {
        // Clears the file list and resets the phantom file set together, so neither keeps entries
        // from the old selection.
        getFileList().clear();
        positionLayers.reset();
    }

    protected void warnAboutPositionOffsets() {
        StringBuilder sb = new StringBuilder();
        // At most three mismatching files are listed by name; the rest are summed up in one line.
        int tolerance = 3, mismatchCount = 0;

        // Check position for each file
        for (DataFile file : getFileList().getModel().getFiles()) {
            double maxOffset = 0;
            for (TimeSlot value : file.getIndex().getTimeSlots()) {
                // Slots with no match, or with a missing position on either side, are skipped, so
                // a file with no comparable slots keeps a maximum of 0 and never counts.
                TimeSlot value2 = getNavigator().findMatching(value);
                if (value2 != null && value2.getPosition() != null
                        && value.getPosition() != null)
                    maxOffset = Math.max(maxOffset, CoordinateTransforms.distance(value.getPosition(),
                            value2.getPosition()));
            }
            if (maxOffset > positionToleranceMetres) {
                mismatchCount++;
                if (mismatchCount <= tolerance)
                    sb.append(file.toString() + ":   Position offset is "
                            + Formatter.format("%.0f", maxOffset)
                            + " m compared to EK60 file.\n");
            }
        }

        // Example: five files over 25 m give three named lines plus "...and 2 more files with
        // mismatching positions".
        if (mismatchCount > tolerance)
            sb.append("...and " + (mismatchCount - tolerance)
                    + " more files with mismatching positions. \n");

        // No dialog when every file is within tolerance or the host isn't interactive; the dialog
        // is queued with invokeLater so it opens on the Swing event thread.
        if (sb.length() > 0 && getHost().getOptions().isInteractive()) {
            sb.append("\nMake sure that the MS70 and EK60 files receive position data from the same source.");

            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(
                    getHost().getWindow().getFrame(), sb.toString(),
                    "Problem with some Promus files",
                    JOptionPane.WARNING_MESSAGE));
        }

    }

    @Override
    protected void loadWorkFiles(WorkFileLoader loader) {
        // The new file list loads before the position check, which walks that list; the Promus
        // work files then load under a progress task with no inner monitor.
        getFileList().load(loader);
        positionLayers.reset();
        warnAboutPositionOffsets();

        PromusModule module = getHost().getModules().find(PromusModule.class);
        new ProgressTask(getApplication().getFrame(), "Loading Promus work files")
                .run(() -> module.getStateModel().load(ProgressMonitor.none()));
    }

    @Override
    public void registerToolbarButton(Toolbar h) {
        h.addToggleButton(toggleButtonId, getEnableAction(), "KoronaToolBarButton", ToolbarSection.DATA);
    }

    @Override
    protected HelpTopic getHelpTopic() {
        return PromusHelp.mainTopic;
    }

    @Override
    protected String getDescription() {
        return "Use preprocessed 4D-sonar data";
    }
    
    @Override
    public void applyTimeOffset(Query<Long> q) {
        // The base class receives a copy made with Query.copyOf, not the caller's query.
        super.applyTimeOffset(Query.copyOf(q));
    }

}
