/*
 * Configures where the feature's sonar data comes from: raw, processed and phantom directories, a
 * time offset and an auto-select switch, all tied to a phantom controller and a file tracker.
 * Directory, session and range changes feed back into file selection. Phantom files are matched by
 * time to raw files, and the resulting map is handed to the controller. Visible ranges are shifted
 * by the tracker's offset before loading. Loading work files resets the file list, checks ping
 * positions against matching pings and then loads on a background task; readiness and change state
 * combine the base class with the controller.
 */
package no.torteno.promus.lsss.config;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.files.DataFile;
import no.torteno.korona.data.pings.Ping;
import no.torteno.lsss.core.config.data.DataDirectory;
import no.torteno.lsss.core.config.data.source.ConfigPath;
import no.torteno.lsss.core.config.data.source.DataSource;
import no.torteno.lsss.core.config.data.source.FileFormatSupport;
import no.torteno.lsss.core.config.data.source.FileList;
import no.torteno.lsss.core.config.data.source.FileSelection;
import no.torteno.lsss.core.config.data.source.ProcessedDataDirectory;
import no.torteno.lsss.core.config.data.source.RawDataDirectory;
import no.torteno.lsss.core.config.data.source.SourceSettings;
import no.torteno.lsss.core.settings.EchosounderSettings;
import no.torteno.lsss.phantom.FileTracker;
import no.torteno.lsss.phantom.SonarFiles;
import no.torteno.lsss.phantom.echogram.PhantomControlPanel;
import no.torteno.lsss.phantom.echogram.PhantomController;
import no.torteno.lsss.phantom.echogram.PhantomFileMatcher;
import no.torteno.lsss.phantom.echogram.PhantomReader;
import no.torteno.lsss.plugins.Feature;
import no.torteno.promus.core.types.PromusDataType;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.core.DepthSample;
import no.torteno.tools.Util;
import no.torteno.tools.events.ChangeListener;
import no.torteno.tools.events.ThreadedListener;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.geo.GeoUtil;
import no.torteno.tools.gui.BackgroundTask;
import no.torteno.tools.gui.EdtCallbacks;
import no.torteno.tools.gui.ProgressTracker;
import no.torteno.tools.gui.types.DataType;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.Unit;
import no.torteno.tools.ranges.Range;
import no.torteno.tools.threads.ThreadType;

public final class PromusDataSource extends DataSource {

    private final PhantomController overlayController;
    private final RawDataDirectory rawDirectory;
    private final ProcessedDataDirectory processedDirectory;
    /**
     * Public so other code can read or subscribe to it. Its value feeds both the controller's
     * time-offset listener and getTimeOffsetNanos, which the file tracker reads.
     */
    public final FloatParameter timeOffset;
    private final BooleanParameter autoSelect;
    private final DataDirectory phantomDirectory;
    /**
     * Receives getTimeOffsetNanos as a method reference, so the tracker can read the current
     * offset whenever it calls it instead of a value fixed at construction.
     */
    private final FileTracker fileTracker;

    public PromusDataSource( Feature feature) {
        super( feature, new Label("DataConfPromus", "PROMUS data files"), new FileFormatSupport( new DepthSample() ), new SourceSettings( feature.getLabel() ) );

        rawDirectory = new RawDataDirectory( this,
                "Select directory for raw sonar files",
                PromusApplication.rawDataConfig, getApplication() );

        processedDirectory = new ProcessedDataDirectory( this,
                "Select directory for processed sonar files",
                PromusApplication.processedDataConfig, getApplication() );

        timeOffset = new FloatParameter( new Label("MS70 time offset",
                "Echosounder time minus MS70 time"), 0f, Unit.SECONDS );

        autoSelect = new BooleanParameter( new Label("AutoSelect", "Automatically update file selection"), true );

        phantomDirectory = new PhantomDataDirectory( this,
                "Select directory for phantom echogram files",
                PromusApplication.phantomDataConfig, getApplication() );

        overlayController = new PhantomController( feature, new PhantomReader() );
        // From here on, every change of the offset parameter reaches the controller.
        timeOffset.subscribe( overlayController.getTimeOffsetListener() );

        fileTracker = new FileTracker( getApplication(),
                getFileList().getTimeline(), this::getTimeOffsetNanos );

        // The control panel is created later on the Swing event thread, so it does not yet exist
        // when the constructor returns, and no reference to it is kept.
        SwingUtilities.invokeLater( () -> new PhantomControlPanel(getComponent(), overlayController ) );

        // All three directories are registered with the base class, although getDirectories
        // returns only the processed and phantom ones.
        addDirectory( rawDirectory );
        addDirectory( processedDirectory );
        addDirectory( phantomDirectory );
        // On a new phantom selection, an empty Optional becomes a null file, the controller is
        // switched off with the current data settings, and the phantom-to-raw file map is rebuilt.
        phantomDirectory.subscribe( selection -> {
            overlayController.setPhantomFile( selection.orElse( null ) );
            overlayController.setActive( false, getDataSettings() );
            updateFileSelection();
        });

    }

    @Override
    public void initialize() {
        // The base class is initialized before the listeners below attach to its time-range
        // events, session context and selected range.
        super.initialize();

        // Each new time range is forwarded to the controller.
        getTimeRangeEvents().addListener( (Consumer<Range>) overlayController::setTimeRange );

        /* Update the file selection on session changes unless busy: */
        getContext().getSession().getChangeEvents().addListener( (Consumer) EdtCallbacks.wrap( changed -> {
                    // Session changes that arrive while the source is busy are ignored, not
                    // queued, so a change during a load does not start another load.
                    if ( !isBusy() )
                        autoUpdateFiles();
                }
        ) );

        /* Update the file selection when auto-select or the selected range changes: */
        ChangeListener.of( EdtCallbacks.wrap( this::autoUpdateFiles ) ).listenTo( autoSelect, getSelectedRange() );

        /* Refresh the sonar files when a directory is changed: */
        ThreadedListener
                .create( ThreadType.WORKER, () -> {
                    // Runs on a worker thread whenever the raw or processed directory changes, but
                    // refreshes only when a raw directory is set. Changing the processed directory
                    // alone, with no raw directory, never refreshes.
                    if ( rawDirectory.isSet() ) {
                        SonarFiles.refresh(getFeature());
                    }})
                .listenTo( rawDirectory, processedDirectory );
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Returned order: base parameters, directory parameters, time offset, then auto-select.
        List<Parameter<?>> list = new ArrayList<>();
        list.addAll(super.getParameters());
        list.addAll(getDirectoryParameters());
        list.add(timeOffset);
        list.add(autoSelect);
        return list;
    }

    @Override
    protected void setActive(boolean enable) {
        super.setActive(enable);
        // Activation is mirrored onto the controller together with the current data settings.
        overlayController.setActive( enable, getDataSettings() );
    }

    @Override
    public boolean isReady() {
        // Ready only when the base is ready and the controller has valid data for the current
        // settings. The controller is not asked when the base is not ready.
        return super.isReady()
                && overlayController.hasValidData( getDataSettings() );
    }

    @Override
    protected boolean hasChanges() {
        // Pending changes in either the base or the controller count as changes.
        return super.hasChanges()
                || overlayController.hasChanges();
    }

    public PhantomController getOverlayController() {
        return overlayController;
    }

    public DataDirectory getRawDirectory() {
        return rawDirectory;
    }

    public DataDirectory getProcessedDirectory() {
        return processedDirectory;
    }

    /**
     * Returns only the processed and phantom directories; the raw one is reached through
     * getRawDirectory.
     */
    public List<DataDirectory>
    getDirectories() {
        return List.of( processedDirectory, phantomDirectory );
    }

    public FileTracker getFileTracker() {
        return fileTracker;
    }

    private long getTimeOffsetNanos() {
        // Scales the offset by 1e7, and the cast truncates toward zero: 0.25 gives 2,500,000 and
        // -0.25 gives -2,500,000.
        return ( long ) ( timeOffset.getValue() * 1e7 );
    }

    @Override
    public void reload() {
        super.reload();
        // After the base reload, the matching is redone so the controller sees files that appeared
        // or vanished.
        updateFileSelection();
    }

    /**
     * Matches the phantom files to the raw files and hands a changed result
     * to the controller.
     */
    private void updateFileSelection() {
        // Both directories are listed afresh, each keyed by time, and PhantomFileMatcher pairs the
        // two into one map.
        final NavigableMap narrowFileSelection =
                PhantomFileMatcher.match( listFiles( phantomDirectory.getDirectory() )
                                .getFilesByTime(),
                        listFiles( rawDirectory.getDirectory() )
                                .getFilesByTime() );

            // The map is compared by equals, and the controller is updated only when it differs,
            // so repeated calls with unchanged directories neither fire events nor refresh.
            if (!narrowFileSelection.equals( overlayController.getFileMap())) {
                overlayController
                        .setFileMap( narrowFileSelection );
                // Listeners are notified before the controller refreshes its overlay.
                fireFilesChanged();
                overlayController.refresh();
        }
    }

    @Override
    protected void selectFiles( FileSelection part ) {
        // The file list is updated before the controller is told, so the controller reads the new
        // selection.
        getFileList().select(part);
        overlayController.selectionChanged();
    }

        /**
         * Collects one warning for the current file set and shows it at most once per call.
         */
        private void warnPositionMismatch() {
        final StringBuilder msg = new StringBuilder();
        int nLines = 3; //max number of lines
        int nMismatches = 0;
        for (DataFile file : getFileList()
                .getFileSet()
                .getFiles()) {
            // Reset for each file: this holds the largest distance found among that file's pings,
            // not a sum.
            double posDifference = 0.0;
            for (Ping ppPing : file.getContent().getPings()) {
                // A ping is skipped when it has no match or when either side lacks a position, so
                // a file with no usable pair stays at 0 and is never reported.
                Ping dbPPing = fileTracker.findMatchingPing(ppPing);
                GeoPosition dbPos = dbPPing != null ? dbPPing.getPosition() : null;
                GeoPosition ppPos = ppPing.getPosition();

                if (dbPos != null && ppPos != null) {
                    posDifference = Math.max(posDifference, GeoUtil.distance(ppPos, dbPos));
                }

            }
            final int maxMeters = 25;
            // Only files whose largest offset exceeds 25 are counted; the message prints the
            // distance in metres with no decimals.
            if (posDifference > maxMeters) {
                nMismatches++;
                // For example, with 5 mismatching files the first 3 each get a line, and the tail
                // line reads "...and 2 more files".
                if (nMismatches <= nLines) {
                    msg.append(file + ":   "
                            + "Position offset is " + Util.format("%.0f", posDifference)
                            + " m compared to EK60 file.\n");
                }
            }
        }
        if (nMismatches > nLines) {
            msg.append("...and " + (nMismatches - nLines) +
                    " more files with mismatching positions. \n");
        }

        //If mismatches were detected:
        if (msg.length() > 0) {
            // When the user interface is not showing, the collected text is discarded and nothing
            // is reported.
            if (getApplication().getUserInterface().isShowing()) {
                msg.append(
                        "\nMake sure that the MS70 and EK60 files receive position data from the same source.");

                String message = msg.toString();
                // The dialog is posted to the Swing event thread, so this method returns before
                // the user sees it. The message text is fixed into a final string before it is
                // posted.
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(getApplication().getMainFrame(),
                            message, "Problem with some PROMUS files",
                            JOptionPane.WARNING_MESSAGE);
                });
            }
        }
    }

    /**
     * Order matters: the file list is set and the controller notified before the position check,
     * which reads the file list, and the background load starts last.
     */
    @Override
    protected void loadWorkFiles( FileList files, FileSelection selectedPart ) {
        /* Update the files to use: */
        getFileList().setFiles( files, selectedPart );
        overlayController.selectionChanged();
        /* Check for position mismatches between MS70 and EK60 files: */
        warnPositionMismatch();
        // The progress total is the number of files in the file set just installed.
        ProgressTracker monitor = new ProgressTracker("Loading PROMUS work files...", getFileList().getFileSet().getFiles().size());
        BackgroundTask worker = new BackgroundTask(getApplication().getTaskExecutor(), monitor.getListener());
        // Loading runs on the application's task executor and reports through the tracker, so this
        // method returns without waiting.
        worker.execute( () -> getFeature().getFeatureController().loadFiles( monitor.getReporter() ) );
    }

    @Override
    public EchosounderSettings getEchosounderSettings() {
        // Requires the feature to be a PromusApplication; with any other feature type the cast
        // throws ClassCastException.
        return ( (PromusApplication)getFeature() ).getEngine().getConfiguration().echosounderSettings;
    }

    @Override
    protected DataType getFileFormat() {
        return PromusDataType.TYPE;
    }

    @Override
    protected String getPreprocessedLabel() {
        return "Use preprocessed 4D-sonar data";
    }

    private void autoUpdateFiles() {
        // Does nothing when auto-select is off; otherwise it reloads using the session's current
        // visible range.
        if (autoSelect.getValue()) {
            loadDataSource(
                    getContext().getSession().getVisibleRange() );
        }
    }

    @Override
    public void loadDataSource( Range<Long> visibleRange ) {
        // Every range goes through the file tracker's offset before the base class sees it,
        // including ranges coming from autoUpdateFiles.
        super.loadDataSource(
                fileTracker.applyOffset( visibleRange )
        );
    }

    @Override
    public List<ConfigPath> getConfigPaths() {
        List<ConfigPath> configPaths = super.getConfigPaths();
        // Each currently selected time is looked up in the controller's file map, and times
        // without a phantom file are dropped.
        List phantomPaths = getSelectedTimes( FileSelection.CURRENT, false )
                .stream()
                .map( overlayController
                        .getFileMap()::get
                )
                .filter(Objects::nonNull)
                .toList();
        // The phantom paths are appended to the list the base class returned, so that list must
        // accept additions.
        configPaths.add( new ConfigPath( phantomDirectory, phantomPaths ) );
        return configPaths;
    }
}
