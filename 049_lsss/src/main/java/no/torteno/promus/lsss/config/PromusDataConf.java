/*
 * Settings page for PROMUS sonar files, holding raw, processed and phantom directories, a time
 * offset and an auto-select switch. Phantom directory edits and file events drive
 * updatePositionMatches, which links phantom files to raw files in positionTracker.
 * positionMatcher maps echosounder times and pings onto the sonar data using the time offset.
 * setUp must run after construction: it makes viewer navigation and auto-select call
 * syncTimeOffset, and makes raw or processed directory edits trigger a phantom echogram update on
 * a worker thread.
 */
package no.torteno.promus.lsss.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.app.core.gui.DirectorySetting;
import no.torteno.lsss.core.config.data.files.DirectoryFiles;
import no.torteno.lsss.core.config.data.files.FileFormatSetting;
import no.torteno.lsss.core.config.data.files.FileIndex;
import no.torteno.lsss.core.config.data.files.FileSettings;
import no.torteno.lsss.core.config.data.files.OffsetConfiguration;
import no.torteno.lsss.core.config.data.files.SelectionScope;
import no.torteno.lsss.core.data.sources.files.FileSet;
import no.torteno.lsss.layers.FileSelection;
import no.torteno.lsss.phantom.PhantomEchograms;
import no.torteno.lsss.phantom.echogram.PhantomFileLoader;
import no.torteno.lsss.phantom.echogram.PhantomFileManager;
import no.torteno.lsss.phantom.echogram.PhantomFileMatcher;
import no.torteno.lsss.phantom.echogram.PhantomFileMonitor;
import no.torteno.promus.core.modes.PromusMode;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.core.DepthDefaults;
import no.torteno.tools.Formats;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.Range2;
import no.torteno.tools.range.Span;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.TaskProgress;
import no.torteno.tools.swing.TaskRunner;
import no.torteno.tools.swing.files.FileType;

public final class PromusDataConf extends FileSettings {

    /**
     * Threshold in metres, compared with GeoMath.distance in warnPositionMismatches.
     */
    private static final int maxPositionOffset = 25;

    /**
     * Edits to this setting and to processedDirectory share the reload listener wired in setUp,
     * and that listener does nothing while this setting is invalid.
     */
    public final DirectorySetting rawDirectory = new DirectorySetting(this,
                                                                "Select directory for raw sonar files",
                                                                PromusPlugin.rawDirectoryParam,
                                                                getApplication()
    );

    public final DirectorySetting processedDirectory = new DirectorySetting(this,
                                                                        "Select directory for processed sonar files",
                                                                        PromusPlugin.processedDirectoryParam,
                                                                        getApplication()
    );

    /**
     * Entered in seconds. getTimeOffset converts it to the integer time unit used by
     * the position matcher.
     */
    public final FloatParameter timeOffset = new FloatParameter(new ParameterName("MS70 time offset", "Echosounder time minus MS70 time"),
                                                   0f,
                                                   Unit.SECONDS
    );

    /**
     * Defaults to true. While it is false, syncTimeOffset ignores viewer navigation; toggling it
     * fires the sync listener, so switching it on reselects at once.
     */
    public final BooleanParameter autoSelect = new BooleanParameter(new ParameterName("AutoSelect", "Automatically update file selection"),
                                                   true
    );

    /**
     * Private, unlike the other two directory settings, and built as PhantomDirectoryParam so its
     * chooser filters come from this page's format; getDirectories and getDirectoryFiles expose
     * it.
     */
    private final DirectorySetting phantomDirectory = new PhantomDirectoryParam(this,
            "Select directory for phantom echogram files",
            PromusPlugin.phantomDirectoryParam,
            getApplication()
    );

    /**
     * Holds the file links set by updatePositionMatches, follows the time offset and the data
     * range, and is invalidated after applySelection and loadFiles.
     */
    private final PhantomFileManager positionTracker;

    /**
     * Maps echosounder time ranges to a data range in selectInterval, and sonar pings to
     * echosounder pings in warnPositionMismatches.
     */
    private final FileSelection positionMatcher;

    /**
     * What is known about the loaded pings: the pings themselves and their setup (the CON1 configuration of the
     * first ping). The same object follows each load, so schools made on it see the data loaded later.
     */
    private final DataContext dataContext = new DataContext(List.of());

    public PromusDataConf(no.torteno.lsss.plugins.Plugin plugin) {
        super(plugin,
              new ParameterName("DataConfPromus", "PROMUS data files"),
              new OffsetConfiguration(new DepthDefaults()),
              new FileFormatSetting(plugin.getFileFormats())
        );

        positionTracker = new PhantomFileManager(plugin, new PhantomFileLoader());
        // The tracker is created first because both this offset hook and the phantom directory
        // listener below use it.
        timeOffset.changes().add(positionTracker.getOffsetListener());

        // getFileIndex() is evaluated here, once, while this::getTimeOffset reads the parameter on
        // every call, so offset edits apply to the next mapping without rebuilding the matcher.
        positionMatcher = new FileSelection(getApplication(), getFileIndex()::getTimeIndex, this::getTimeOffset);

        // The monitor is created later on the event thread, after the constructor has returned,
        // and no reference to it is kept here.
        SwingUtilities.invokeLater(() -> new PhantomFileMonitor(getComponent(), positionTracker));

        getFileIndex().getStore().getChanges().addListener(this::updateDataContext);

        addDirectorySetting(rawDirectory);
        addDirectorySetting(processedDirectory);
        addDirectorySetting(phantomDirectory);

        // An unset directory reaches the tracker as null; the tracker is refreshed with the
        // current selection before the links are recomputed.
        phantomDirectory.changes().addListener(directory -> {
            positionTracker.setDirectory(directory.orElse(null));
            positionTracker.update(false, getSelectedFiles());
            updatePositionMatches();
        });
    }

    @Override
    public void setUp() {
        super.setUp();
        // Registered after super.setUp(), so the tracker follows data-range changes from this
        // point on.
        getRangeListeners().add(positionTracker::setDataRange);
        // Navigation changes while the selection is locked (during a load) are ignored, so loading does not trigger a
        // reselection.
        getApplication().getViewer().getChanges().addListener(SwingListeners.onEdt(() -> {
            if (!isSelectionLocked()) {
                syncTimeOffset();
            }
        })::changed);
        // One EDT-wrapped listener serves both auto-select toggles and file events, so a file
        // change also reapplies the visible range when auto-select is on.
        Listener listener = SwingListeners.onEdt(this::syncTimeOffset);
        autoSelect.changes().add(listener);
        getFileEvents().add(listener);
        getFileEvents().add(this::onFilesChanged);

        // Reloading runs on a background worker, and only when a raw directory is set.
        // Raw and processed changes share the one listener.
        Listener reloadListener = () -> ThreadPools.TaskPool.execute(() -> {
            if (rawDirectory.isValid()) {
                PhantomEchograms.update(getPlugin());
            }
        });
        rawDirectory.changes().add(reloadListener);
        processedDirectory.changes().add(reloadListener);
    }

    @Override
    public List<? extends no.torteno.tools.param.Parameter<?>> getParameters() {
        List<no.torteno.tools.param.Parameter<?>> parameters = new ArrayList<>();
        parameters.addAll(super.getParameters());
        parameters.addAll(getDirectoryParameters());
        parameters.add(timeOffset);
        parameters.add(autoSelect);
        return parameters;
    }

    @Override
    protected void setActive(boolean active) {
        super.setActive(active);
        // The tracker is told of every activation change, together with the current file
        // selection.
        positionTracker.update(active, getSelectedFiles());
    }

    @Override
    public boolean isValid() {
        return super.isValid() && positionTracker.isAvailable(getSelectedFiles());
    }

    @Override
    protected boolean hasPendingChanges() {
        // A tracker load in progress counts as a pending change, so the page is not treated as
        // settled while phantom files are still loading.
        return super.hasPendingChanges() || positionTracker.isLoading();
    }

    public PhantomFileManager getPositionTracker() {
        return positionTracker;
    }

    public DirectorySetting getRawDirectory() {
        return rawDirectory;
    }

    public DirectorySetting getProcessedDirectory() {
        return processedDirectory;
    }

    public List<DirectorySetting> getDirectories() {
        return List.of(processedDirectory, phantomDirectory);
    }

    /** The loaded pings as the school growth reads them. */
    public DataContext getDataContext() {
        return dataContext;
    }

    /** The index of the page's files and the pings loaded from them. */
    public FileIndex getBridge() {
        return getFileIndex();
    }

    private void updateDataContext(DataFileSet pings) {
        // The pings are set first, then the setup components are replaced with those of ping 0.
        // With an empty set, or a first ping without a setup, the components stay empty instead of
        // keeping those of the previous load.
        dataContext.setPings(pings);
        dataContext.getSetup().getComponents().clear();
        Ping first = pings.isEmpty() ? null : pings.getPing(0L);
        if (first != null && first.getSetup() != null) {
            dataContext.getSetup().getComponents().addAll(first.getSetup().getComponents());
        }
    }

    public FileSelection getPositionMatcher() {
        return positionMatcher;
    }

    private long getTimeOffset() {
        // Seconds times 10,000,000, truncated toward zero: 1.5 s gives 15,000,000 and -2.25 s
        // gives -22,500,000. Float precision shows in the low digits; 0.1f becomes 1,000,000 only
        // after truncation.
        return (long) (10_000_000.0 * timeOffset.getFloat());
    }

    /** Told with the page's file events (after the base page has listed and loaded its files). */
    public void onFilesChanged() {
        updatePositionMatches();
    }

    // Links the phantom files to the raw files; listeners are only notified when the links change.
    private void updatePositionMatches() {
        // Both directories are rescanned on every call, and an unset directory is passed to
        // scanDirectory as null.
        NavigableMap<Path, Path> links = PhantomFileMatcher.match(
                scanDirectory(phantomDirectory.getValue().orElse(null)).files, scanDirectory(rawDirectory.getValue().orElse(null)).files);

        // Comparing with the current links first means an unchanged result fires nothing and
        // triggers no reload. When the links differ, they are stored before fireChanged so
        // listeners see them, and reload comes last.
        if (!links.equals(positionTracker.getFiles())) {
            positionTracker.setFiles(links);
            fireChanged();
            positionTracker.reload();
        }
    }

    @Override
    protected void applySelection(SelectionScope sel) {
        getFileIndex().select(sel);
        positionTracker.invalidate();
    }

    // Warns about files whose positions differ from the echosounder positions by more than maxPositionOffset metres.
    void warnPositionMismatches() {
        // Each selected file is read in full, and every one of its pings is matched to an
        // echosounder ping; the largest distance per file is compared with maxPositionOffset. Only
        // the first three offending files are listed, so five offenders give three file lines plus
        // "...and 2 more files".
        StringBuilder warning = new StringBuilder();
        int maxFiles = 3;
        int nFiles = 0;
        for (Path file : getSelectedFiles()) {
            double maxDiff = 0.0;
            for (PingIndex sample : readIndex(file).getPingIndices()) {
                PingIndex posSample = positionMatcher.toLsssPing(sample);
                no.torteno.tools.geo.GeoPoint ekPos = posSample == null ? null : posSample.getGeographicalPosition();
                no.torteno.tools.geo.GeoPoint ms70Pos = sample.getGeographicalPosition();
                // Pings without a match, or without a position on either side, are skipped; a file
                // in which no ping matches keeps maxDiff at 0 and is never reported.
                if (ekPos != null && ms70Pos != null) {
                    maxDiff = Math.max(maxDiff, GeoMath.distance(ms70Pos, ekPos));
                }
            }
            // The comparison is strict, so a file whose largest offset is exactly 25 m is not
            // reported.
            if (maxDiff > maxPositionOffset) {
                nFiles++;
                if (nFiles <= maxFiles) {
                    warning.append(file
                            + ":   Position offset is " + Formats.format("%.0f", maxDiff)
                            + " m compared to EK60 file.\n");
                }
            }
        }
        if (nFiles > maxFiles) {
            warning.append("...and " + (nFiles - maxFiles)
                    + " more files with mismatching positions. \n");
        }
        // No dialog is shown when there are no warnings or the session is not interactive; the
        // note about position sources is appended only when the dialog will be shown.
        if (warning.isEmpty() || !getApplication().isInteractive()) {
            return;
        }
        warning.append(
                "\nMake sure that the MS70 and EK60 files receive position data from the same source.");
        // Shown later on the event thread, so this method returns without waiting for the user.
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getApplication().getGui().getFrame(),
                warning.toString(),
                "Problem with some PROMUS files",
                JOptionPane.WARNING_MESSAGE
        ));
    }

    /** The pings of one data file, as its own index. */
    private static DataFileSet readIndex(Path file) {
        try {
            // An unreadable file escapes as UncheckedIOException, which ends
            // warnPositionMismatches and, with it, loadFiles before the work files are loaded.
            return new DataFileSet(PingTextReader.read(file), 0f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    protected void loadFiles(FileSet workItems, SelectionScope selection) {
        // The index is loaded first, so the tracker invalidation and the position check see the
        // new selection; work files load only after the check returns.
        getFileIndex().load(workItems, selection);
        positionTracker.invalidate();
        warnPositionMismatches();

        // The progress total is the number of selected files, and the runner's cancel flag goes
        // into the ProgressMonitor handed to the work-file loader.
        TaskProgress progress = new TaskProgress("Loading PROMUS work files...",
                                                      getSelectedFiles().size()
        );
        new TaskRunner(getComponent(), progress)
                .run(cancel -> getPlugin().getWorkFileHandler().loadWorkFiles(new ProgressMonitor(progress.getListener(), cancel)));
    }

    @Override
    public no.torteno.tools.param.ParameterSet getParameterSet() {
        // The cast requires this page to belong to a PromusPlugin; the parameter set returned is
        // the engine's settings, not one owned by the page.
        return ((PromusPlugin) getPlugin()).getEngine().getSettings();
    }

    @Override
    protected FileType getFileType() {
        return PromusMode.DEFAULT;
    }

    @Override
    protected String getPreprocessedLabel() {
        return "Use preprocessed 4D-sonar data";
    }

    private void syncTimeOffset() {
        // The visible echogram range, in epoch milliseconds, becomes the selection through
        // selectInterval; nothing happens while autoSelect is false.
        if (autoSelect.getValue()) {
            PingRange visible = getApplication().getViewer().getVisibleRange();
            selectInterval(new Span<>(visible.lower.getInstant().toEpochMilli(), visible.upper.getInstant().toEpochMilli()));
        }
    }

    public void selectInterval(Range2<Long> time) {
        super.setDataRange(positionMatcher.map(time));
    }

    @Override
    public List<DirectoryFiles> getDirectoryFiles() {
        // The base list is extended in place, so it must be mutable. Every processed file, across
        // all scopes, is looked up in the tracker's links; files without a link are dropped, and
        // the linked paths form the phantom entry.
        List<DirectoryFiles> children = super.getDirectoryFiles();

        List<Path> processedDirs = listFiles(SelectionScope.ALL, false);
        List<Path> phantomDirs = processedDirs.stream().map(positionTracker.getFiles()::get).filter(Objects::nonNull).toList();

        children.add(new DirectoryFiles(phantomDirectory, phantomDirs));

        return children;
    }

}
