package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.datamanager.DataFileSet;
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

    private final LsssContext beams;
    private final FileSelection timeline;
    private final DataFileSet dataSet;
    private final DataLayer layer;
    // Angle index of the current frame; replaced on frame change.
    private SectorGrid pingData = new SectorGrid();

    public EngineSession(LsssContext app, PrombeDataSettings settings) {
        beams = app;
        timeline = settings.getFileSelection();
        dataSet = settings.getStore().getDataStore();

        layer = new DataLayer(dataSet);

        // The shared signal is itself the listener, so a time offset change fires it directly.
        settings.timeOffset.getChanges().addListener(changes);

        // DataFileSet changes go through onFrameChanged, which swaps the angle index before firing.
        dataSet.getFrameChanges().addListener(frame -> onFrameChanged((DataFileSet) frame));
    }

    public void refreshLayer() {
        layer.refresh(beams, timeline);
    }

    public FileSelection getTimeline() {
        return timeline;
    }

    public DataFileSet getDataSet() {
        return dataSet;
    }

    public DataFileSet getCurrentFrame() {
        return dataSet.getCurrentFrame();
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
    public SectorGrid getPingData() {
        return pingData;
    }

    private void onFrameChanged(DataFileSet frame) {
        var angles = frame.getMetadata(SectorGrid.class);
        // A frame without an angle index gets an empty one, so getPingData never returns null.
        pingData = angles != null ? angles : new SectorGrid();
        // The index is replaced before firing, so listeners reading getPingData see the new
        // frame's angles. The viewer hooks run last.
        changes.fire();
        beams.getViewer().getEngineHooks().frameChanged(this, frame);
    }
}
