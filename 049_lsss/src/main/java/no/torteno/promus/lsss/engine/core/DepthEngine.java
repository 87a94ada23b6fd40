package no.torteno.promus.lsss.engine.core;

import java.time.Instant;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.core.config.data.files.FileIndex;
import no.torteno.lsss.layers.FileSelection;
import no.torteno.lsss.core.sources.CellSource;
import no.torteno.lsss.core.sources.SourceRegistry;
import no.torteno.lsss.core.sources.support.DataSetAdapter;
import no.torteno.promus.lsss.config.PromusDataConf;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.range.FloatInterval;

/**
 * The depth engine connects the session's grid and calendar with the
 * loaded depth maps and depth limits.
 */
public final class DepthEngine {
    /**
     * The application the engine belongs to.
     */
    private final LsssContext app;
    private final PromusDataConf session;
    /**
     * Watches the engine state.
     */
    private final ChangeSignal changed = new ChangeSignal();

    /**
     * The controller of loaded depth maps.
     */
    private final DepthMapController controller;

    private final FileIndex fileIndex;

    private final SourceRegistry depthSource =
            new SourceRegistry();

    /**
     * The depth limits for the grid.
     */
    private final DepthLimits depthLimits;

    /**
     * Create a new instance for the given application instance.
     *
     * @param app             The application to create data for
     * @param session         The session providing grid and calendar
     */
    public DepthEngine(final LsssContext app,
                          final PromusDataConf session) {
        this.app = app;
        this.session = session;
        controller = new DepthMapController(app.getEnvironment().getContext());

        // Session time-range changes refire this engine's changed event, which DepthCursor uses to
        // reselect its tile.
        session.timeOffset.changes().add(changed::fire);
        fileIndex = session.getBridge();
        // Must come after fileIndex is assigned, since getGrid reads it.
        depthLimits = new DepthLimits(getGrid());
        // Every calendar change reloads the maps and re-registers cell sources through refresh.
        fileIndex.getStore().getChanges().addListener(this::refresh);

        app.getEnvironment().rangeSelected()
                .addListener(d -> applyDepth(d));
        app.getEnvironment().cleared()
                .addAction(controller::reset);
    }

    public PromusDataConf getSession() {
        return session;
    }

    /**
     * Listen to changes to this engine.
     * <p>
     * The watcher will be notified when the engine is refreshed for a new
     * calendar or when the session's time range changes.
     *
     * @return Watcher of depth engine changes
     */
    public ChangeSignal getChanged() {
        return changed;
    }

    /**
     * The grid used by the data.
     *
     * @return The data grid
     */
    public DataStore getGrid() {
        return fileIndex.getStore();
    }

    /**
     * The active calendar.
     *
     * @return The active calendar
     */
    public DataFileSet getCalendar() {
        return fileIndex.getTimeIndex();
    }

    /**
     * The selected PROMUS data: the active calendar, whose range is the pings loaded.
     */
    public DataFileSet getSelection() {
        return getCalendar();
    }

    /** The edit state: the selected data while it holds pings. */
    public EditState getEditState() {
        return new EditState(getSelection());
    }

    /**
     * The first loaded ping, where the views' world coordinates start; a ping with no position
     * while none is loaded.
     */
    public Ping getOrigin() {
        DataFileSet pings = getCalendar();
        Ping first = pings.isEmpty() ? null : pings.getPing(pings.getTotalRange().lower);
        return first != null ? first : new Ping(Instant.EPOCH);
    }

    /**
     * The pings the active calendar covers.
     */
    public PingRange getCoverage() {
        return getCalendar().getRange();
    }

    public FileIndex getFileIndex() {
        return fileIndex;
    }

    public FileSelection getDataSource() {
        return session.getPositionMatcher();
    }

    public DepthMapController getMapController() {
        return controller;
    }

    public DepthLimits getDepthLimits() {
        return depthLimits;
    }

    /** The depth limits ({@link #getDepthLimits()}) that growing keeps to. */
    public DepthLimits getGrowSettings() {
        return depthLimits;
    }

    private void applyDepth(final PingRange depth) {
        final PingRange converted = getDataSource()
                .toPrombeRange(depth);
        controller.applyState(converted);
    }

    private void refresh() {
        final DataFileSet calendar = fileIndex.getTimeIndex();
        // Reloads before engineReloaded fires, so its listeners see the source for the new
        // calendar.
        controller.reload(calendar);
        app.getEnvironment().engineReloaded().fire(this, calendar);
        app.getExtensions()
                .getAll(CellSource.class)
                .forEach(cellSource -> {
                    // Runs on every refresh; each adapter captures the calendar of this refresh.
                    depthSource.register(
                            cellSource,
                            fileIndex,
                            dataSet -> DataSetAdapter
                                    .adapt(dataSet, calendar, getDataSource()));
                });

        // Fires last, so watchers such as DepthCursor act on the new calendar and registered
        // sources.
        changed.fire();
    }

}
