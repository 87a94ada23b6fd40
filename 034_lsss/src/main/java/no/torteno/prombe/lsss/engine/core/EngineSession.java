package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.store.FileCatalog;
import no.torteno.korona.data.store.FileEntry;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.layers.DataLayer;
import no.torteno.lsss.layers.FileSelection;
import no.torteno.prombe.lsss.data.PrombeDataSettings;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.tools.event.ChangeSignal;

/**
 * Holds what the engine needs from the application: the file selection, the data store
 * and the data layer. Time offset changes and frame changes are forwarded to
 * {@link #getChanges()}.
 */
public final class EngineSession {

    // Fired on time offset changes and on frame changes.
    private final ChangeSignal changes = new ChangeSignal();

    private final LsssContext host;
    private final PrombeDataSettings settings;
    private final FileSelection timeline;
    private volatile DataFileSet dataSet;
    private final DataLayer layer;
    private final FileCatalog catalog = new FileCatalog();
    // Angle index of the current frame; replaced on frame change.
    private SectorGrid sectorGrid = new SectorGrid();

    public EngineSession(LsssContext host, PrombeDataSettings settings) {
        this.host = host;
        this.settings = settings;
        timeline = settings.getFileSelection();
        dataSet = settings.getStore().getDataStore();

        layer = new DataLayer(() -> dataSet);

        // The shared signal fires on each time offset change.
        settings.timeOffset.getListeners().addListener(changes::fire);

        // DataFileSet changes go through onFrameChanged, which swaps the angle index before firing.
        settings.getStore().getStore().getChanges().addListener(this::onFrameChanged);
    }

    /**
     * Takes the pings loaded so far as the current frame.
     */
    public void start() {
        onFrameChanged(settings.getStore().getDataStore());
    }

    public void refreshLayer() {
        layer.refresh(host, timeline);
    }

    public FileSelection getTimeline() {
        return timeline;
    }

    public DataFileSet getDataSet() {
        return dataSet;
    }

    public DataFileSet getCurrentFrame() {
        return dataSet;
    }

    /**
     * The loaded data files, each with its first ping.
     */
    public FileCatalog getCatalog() {
        return catalog;
    }

    public DataLayer getLayer() {
        return layer;
    }

    public ChangeSignal getChanges() {
        return changes;
    }

    /**
     * The angle index of the current frame, or an empty one.
     */
    public SectorGrid getSectorGrid() {
        return sectorGrid;
    }

    private void onFrameChanged(DataFileSet frame) {
        dataSet = frame;
        catalog.setEntries(settings.getStore().getFileStarts().entrySet().stream()
                .map(e -> new FileEntry(e.getKey(), frame.getClosestPingIndex(
                        PingMapping.instantToTimeValue(e.getValue()), PingMapping.TIME)))
                .toList());
        var angles = frame.getMetadata(SectorGrid.class);
        // A frame without an angle index gets an empty one, so getSectorGrid never returns null.
        sectorGrid = angles != null ? angles : new SectorGrid();
        // The index is replaced before firing, so listeners reading getSectorGrid see the new
        // frame's angles. The viewer is redrawn last.
        changes.fire();
        if (host.getViewer() != null) {
            host.getViewer().getChanges().fire();
        }
    }
}
