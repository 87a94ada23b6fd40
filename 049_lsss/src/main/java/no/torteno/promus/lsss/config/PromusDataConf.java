package no.torteno.promus.lsss.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.Objects;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.app.config.data.DirectoryParameter;
import no.torteno.lsss.app.config.data.files.DirectoryContents;
import no.torteno.lsss.app.config.data.files.FileReaderFactory;
import no.torteno.lsss.app.config.data.files.FileSelection;
import no.torteno.lsss.app.config.data.files.FileTypeIndex;
import no.torteno.lsss.app.config.data.files.ProcessedDirectoryParameter;
import no.torteno.lsss.app.config.data.files.RawDirectoryParameter;
import no.torteno.lsss.app.config.data.files.WorkFiles;
import no.torteno.lsss.sonar.DataReloader;
import no.torteno.lsss.sonar.PositionMatcher;
import no.torteno.lsss.sonar.phantom.PhantomFileSet;
import no.torteno.lsss.sonar.phantom.PhantomFormat;
import no.torteno.lsss.sonar.phantom.PhantomLinks;
import no.torteno.lsss.sonar.phantom.PhantomStatusPanel;
import no.torteno.promus.core.modes.PromusMode;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.core.DepthDefaults;
import no.torteno.tools.Formats;
import no.torteno.tools.concurrent.Workers;
import no.torteno.tools.events.Listeners;
import no.torteno.tools.events.RunnableListener;
import no.torteno.tools.geo.Geodesy;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Unit;
import no.torteno.tools.range.Span;
import no.torteno.tools.ui.progress.ProgressDialog;
import no.torteno.tools.ui.ProgressTask;
import no.torteno.tools.swing.SwingListeners;
import no.torteno.tools.swing.modes.Mode;

/**
 * Data file configuration for PROMUS. It pairs the raw and processed sonar files with phantom
 * echogram files and matches their positions and times against the echosounder data.
 */
public final class PromusDataConf extends no.torteno.lsss.app.config.data.files.DataFilesConf {

    /**
     * Threshold in metres, compared with Geodesy.distance in warnPositionMismatches.
     */
    private static final int maxPositionOffset = 25;

    public final RawDirectoryParameter rawDirectory = new RawDirectoryParameter(this,
                                                                "Select directory for raw sonar files",
                                                                PromusPlugin.rawDirectoryParam,
                                                                getCore()
    );

    public final ProcessedDirectoryParameter processedDirectory = new ProcessedDirectoryParameter(this,
                                                                        "Select directory for processed sonar files",
                                                                        PromusPlugin.processedDirectoryParam,
                                                                        getCore()
    );

    /**
     * Entered in seconds. getTimeOffset converts it to the integer time unit used by
     * PositionMatcher.
     */
    public final FloatParameter timeOffset = new FloatParameter(new ParameterName("MS70 time offset", "Echosounder time minus MS70 time"),
                                                   0f,
                                                   Unit.SECONDS
    );

    public final BooleanParameter autoSelect = new BooleanParameter(new ParameterName("AutoSelect", "Automatically update file selection"),
                                                   true
    );

    /**
     * Private, unlike the raw and processed parameters. It is reached only through getDirectories
     * and getDirectoryContents.
     */
    private final DirectoryParameter phantomDirectory = new PhantomDirectoryParam(this,
            "Select directory for phantom echogram files",
            PromusPlugin.phantomDirectoryParam,
            getCore()
    );

    private final PhantomFileSet positionTracker;

    private final PositionMatcher positionMatcher;

    public PromusDataConf(no.torteno.lsss.plugins.Plugin plugin) {
        super(plugin,
              new ParameterName("DataConfPromus", "PROMUS data files"),
              new FileReaderFactory(new DepthDefaults()),
              new FileTypeIndex(plugin.getFileTypes())
        );

        positionTracker = new PhantomFileSet(plugin, new PhantomFormat());
        // A change of time offset invalidates the tracker's position data, so the tracker listens
        // directly.
        timeOffset.changes().addListener(positionTracker.getChangeListener());

        // The offset is passed as a method reference, so every match uses the current value, not
        // the one present at construction.
        positionMatcher = new PositionMatcher(getCore(), getFileManager().getIndex(), this::getTimeOffset);

        // The status panel is built later on the Swing event thread.
        SwingUtilities.invokeLater(() -> new PhantomStatusPanel(getPanel(), positionTracker));

        addDirectory(rawDirectory);
        addDirectory(processedDirectory);
        addDirectory(phantomDirectory);

        // An empty directory is handed on as null. The tracker is refreshed before the links are
        // recomputed, because updatePositionMatches compares against the tracker's stored links.
        phantomDirectory.changes().addListener(directory -> {
            positionTracker.setDirectory(directory.orElse(null));
            positionTracker.refresh(false, getDataSelection());
            updatePositionMatches();
        });
    }

    @Override
    public void initialize() {
        super.initialize();
        selectedIntervalChanged().addListener(positionTracker::setInterval);
        // Navigation changes during a load are ignored, so loading does not trigger a reselection.
        getSession().getNavigation().intervalChanged().addListener(SwingListeners.onEdt(time -> {
            if (!isLoading()) {
                syncTimeOffset();
            }
        }));
        RunnableListener listener = SwingListeners.runOnEdt(this::syncTimeOffset);
        autoSelect.changes().addListener(listener);
        fileSelectionChanged().addListener(listener);

        // Reloading runs deferred on a background worker, and only when a raw directory is set.
        // Raw and processed changes share the one listener.
        RunnableListener reloadListener = Listeners.deferred(Workers.BACKGROUND, () -> {
            if (rawDirectory.hasDirectory()) {
                DataReloader.reload(getPlugin());
            }
        });
        rawDirectory.changes().addListener(reloadListener);
        processedDirectory.changes().addListener(reloadListener);
    }

    @Override
    public List<? extends no.torteno.tools.param.Parameter<?>> getParameters() {
        // Order: base parameters, directories, time offset, autoSelect.
        List<no.torteno.tools.param.Parameter<?>> parameters = new ArrayList<>();
        parameters.addAll(super.getParameters());
        parameters.addAll(getDirectoryParameters());
        parameters.add(timeOffset);
        parameters.add(autoSelect);
        return parameters;
    }

    @Override
    protected void refresh(boolean needSyncData) {
        super.refresh(needSyncData);
        positionTracker.refresh(needSyncData, getDataSelection());
    }

    @Override
    public boolean isValid() {
        // Valid only when the base files and the phantom selection are both valid.
        return super.isValid() && positionTracker.isValid(getDataSelection());
    }

    @Override
    protected boolean hasChanges() {
        return super.hasChanges() || positionTracker.hasChanges();
    }

    public PhantomFileSet getPositionTracker() {
        return positionTracker;
    }

    public DirectoryParameter getRawDirectory() {
        return rawDirectory;
    }

    public DirectoryParameter getProcessedDirectory() {
        return processedDirectory;
    }

    public List<DirectoryParameter> getDirectories() {
        return List.of(processedDirectory, phantomDirectory);
    }

    public PositionMatcher getPositionMatcher() {
        return positionMatcher;
    }

    private long getTimeOffset() {
        // Seconds times 10,000,000, truncated toward zero. For example, 1.5 s gives 15,000,000 and
        // -0.25 s gives -2,500,000.
        return (long) (10_000_000.0 * timeOffset.getValue());
    }

    @Override
    public void onFilesChanged() {
        super.onFilesChanged();
        updatePositionMatches();
    }

    // Links the phantom files to the raw files; listeners are only notified when the links change.
    private void updatePositionMatches() {
        NavigableMap<Path, Path> links = PhantomLinks.link(
                readDirectory(phantomDirectory.getDirectory()).files, readDirectory(rawDirectory.getDirectory()).files);

        if (!links.equals(positionTracker.getLinks())) {
            positionTracker.setLinks(links);
            // Both events fire only after the new links have been stored in the tracker.
            fireFilesChanged();
            positionTracker.fireLinksChanged();
        }
    }

    @Override
    protected void applySelection(FileSelection sel) {
        getFileManager().select(sel);
        // The tracker cache is cleared after every selection, so cached phantom data never
        // outlives the file set it came from.
        positionTracker.clearCache();
    }

    // Warns about files whose positions differ from the echosounder positions by more than maxPositionOffset metres.
    void warnPositionMismatches() {
        StringBuilder warning = new StringBuilder();
        // At most three files are named. The rest are counted, so five mismatching files give
        // three lines plus "...and 2 more".
        int maxFiles = 3;
        int nFiles = 0;
        for (no.torteno.korona.data.files.DataFile file : getFileManager().getWorkSet().getFiles()) {
            double maxDiff = 0.0;
            for (PingIndex sample : file.getIndex().getSamples()) {
                PingIndex posSample = positionMatcher.findMatch(sample);
                // Samples without a match or without a position on either side are skipped. A file
                // with no such pairs keeps maxDiff 0 and is never reported.
                no.torteno.tools.geo.GeoPoint ekPos = posSample == null ? null : posSample.getGeographicalPosition();
                no.torteno.tools.geo.GeoPoint ms70Pos = sample.getGeographicalPosition();
                if (ekPos != null && ms70Pos != null) {
                    maxDiff = Math.max(maxDiff, Geodesy.distance(ms70Pos, ekPos));
                }
            }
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
        // No dialog is shown when nothing mismatched or the session is not interactive.
        if (warning.isEmpty() || !getCore().getUserSettings().isInteractive()) {
            return;
        }
        warning.append(
                "\nMake sure that the MS70 and EK60 files receive position data from the same source.");
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(getCore().getFrame(),
                warning.toString(),
                "Problem with some PROMUS files",
                JOptionPane.WARNING_MESSAGE
        ));
    }

    @Override
    protected void loadWorkFiles(WorkFiles workItems, FileSelection selection) {
        // The files are loaded and the cache is cleared before the positions are checked. The
        // progress total is the number of files in the work set.
        getFileManager().load(workItems, selection);
        positionTracker.clearCache();
        warnPositionMismatches();

        ProgressTask progress = new ProgressTask("Loading PROMUS work files...",
                                                      getFileManager().getWorkSet().getFiles().size()
        );
        new ProgressDialog(getCore().getDialogOwner(), progress.getProgress())
                .run(() -> getPlugin().getWorkFileHandler().loadWorkFiles(progress.getMonitor()));
    }

    @Override
    public no.torteno.lsss.app.analysis.AnalysisSettings getAnalysisSettings() {
        // Assumes the owning plugin is a PromusPlugin. Any other plugin throws ClassCastException.
        return ((PromusPlugin) getPlugin()).getEngine().getActions().analysisSettings;
    }

    @Override
    protected Mode getMode() {
        return PromusMode.DEFAULT;
    }

    @Override
    protected String getModeDescription() {
        return "Use preprocessed 4D-sonar data";
    }

    private void syncTimeOffset() {
        // With autoSelect off, navigation leaves the file selection untouched.
        if (autoSelect.getValue()) {
            selectInterval(getSession().getNavigation().getInterval());
        }
    }

    @Override
    public void selectInterval(Span<Long> time) {
        // Every interval, including those from syncTimeOffset, is converted to echosounder time
        // before it reaches the base selection.
        super.selectInterval(positionMatcher.toEchosounderTime(time));
    }

    @Override
    public List<DirectoryContents> getDirectoryContents() {
        List<DirectoryContents> children = super.getDirectoryContents();

        List<Path> processedDirs = listDirectories(FileSelection.ALL, false);
        // Processed directories with no phantom link are dropped, so the phantom list can be
        // shorter than the processed list.
        List<Path> phantomDirs = processedDirs.stream().map(positionTracker.getLinks()::get).filter(Objects::nonNull).toList();

        children.add(new DirectoryContents(phantomDirectory, phantomDirs));

        return children;
    }

}
