/*
 * Starts a grow as a background task with a progress dialog. It keeps the frames the filter
 * accepts, sizes the progress bar, clears the highlight layer, lets a RegionGrower do the work and
 * then shows the masks each rule set aside. The undo manager is committed once bp.run returns.
 */
package no.torteno.selection.grow.ops;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.Ping;
import no.torteno.grid.filter.CellFilter;
import no.torteno.echo.view.export.HighlightLayer2;
import no.torteno.selection.grow.GrowTools;
import no.torteno.tools.swing.TaskProgress;
import no.torteno.tools.swing.TaskRunner;

/**
 * Runs one grow in the background with a progress dialog, then shows the
 * masks collected per rule in the canvas's highlight layer.
 */
public final class GrowRunner {

    private GrowRunner() {}

    public static void run(GrowTools tools, CellFilter filter) {
        DataFileSet list = tools.getPlayback().getSceneData();
        List<DataEntry> keys = list.getFiles().stream()
            .filter(filter::accepts)
            .toList();
        int total;
        // With one frame at index 10, a range of 3 and 12 files, the bounds are 7 and 11, so there
        // are 5 steps.
        if (keys.size() == 1) {
            // A single frame is grown across the frame range around it.
            int start = list.getFiles().indexOf(keys.getFirst());
            int range = tools.getParameters().maxPingFromSeed.getInt();
            int lowerBound = Math.max(start - range, 0);
            int upperBound = Math.min(start + range, list.getFiles().size() - 1);
            total = upperBound - lowerBound + 1;
        } else {
            total = keys.size();
        }
        TaskProgress ph = new TaskProgress("Growing schools", total);
        Consumer<DataEntry> beforeGrow;
        Consumer<Ping> afterGrow;
        // With one frame, progress moves as each ping's mask is built; with several, it moves as
        // each frame starts.
        if (keys.size() == 1) {
            AtomicInteger counter = new AtomicInteger();
            beforeGrow = _ -> { };
            afterGrow = ping -> ph.setStep(counter.getAndIncrement(), "");
        } else {
            AtomicInteger counter = new AtomicInteger();
            beforeGrow = key -> ph.setStep(counter.getAndIncrement(), "");
            afterGrow = _ -> { };
        }
        TaskRunner bp = new TaskRunner(tools.getCanvas().getComponent(), ph);
        bp.run(task -> {
            // Emptied first so masks from an earlier grow are not shown while this one runs.
            tools.getCanvas().getLayer(HighlightLayer2.class)
                .setMasks(Map.of());
            RegionGrower grower = new RegionGrower(tools, task, afterGrow);
            grower.run(beforeGrow, keys, filter);
            tools.getCanvas().getLayer(HighlightLayer2.class)
                .setMasks(grower.getMasksByStyle());
        });
        // One commit covers the registry changes the whole run made.
        tools.getRegistry().getUndoManager().commit();
    }
}
