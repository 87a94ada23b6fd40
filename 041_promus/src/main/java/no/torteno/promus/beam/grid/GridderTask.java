/*
 * Feeds each frame into the owner's grid. The grid first fades by the time since the previous
 * frame. The frame's elements are then split into chunks of ten, each chunk is paired with the
 * pings whose element index falls inside it, and computeCells runs for every chunk on the shared
 * thread pool. Once all chunks finish, the grid notifies its listeners a single time. Construction
 * clears the grid and the panel, and fails unless the input carries PromusSectorConfig.
 */
package no.torteno.promus.beam.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.data.model.DataInput;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.model.FrameHeader;
import no.torteno.korona.data.model.element.base.DataElement;
import no.torteno.promus.sector.PromusPing;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.Util;
import no.torteno.tools.concurrent.ThreadPools;

import org.jetbrains.annotations.Nullable;

public abstract class GridderTask extends ComputationTask {

    private final GridderBase owner;
    protected final PromusSectorConfig data;

    private final int cellSize;

    @Nullable private FrameHeader previousFrame;

    protected GridderTask(GridderBase owner, ComputationContext context, DataInput input) {
        super(owner, context, input);
        this.owner = owner;

        owner.grid.rebuild();
        owner.panel.refresh();
        this.data = requireData(PromusSectorConfig.class, "Not PROMUS data");

        cellSize = data.getCellWidth();
    }

    /**
     * Ceiling division by the cell width: with cellSize 10, a value of 20 gives 2 and 25 gives 3,
     * while 0 gives 1 because Java division truncates toward zero.
     */
    protected int blockCount(int value) {
        return (value - 1) / cellSize + 1;
    }

    protected abstract void computeCells(List<DataElement> cells, List<PromusPing> pings);

    @Override
    protected void processFrame(Frame frame) {
        // Fade old pings
        if (previousFrame != null) {
            // Fades by the real time between the two frame timestamps, in seconds; the first frame
            // has no predecessor and so fades nothing.
            float elapsedTime = (float) Util.toSeconds(frame.getTime() - previousFrame.getTime());
            owner.grid.fade(elapsedTime);
        }
        previousFrame = frame.getHeader();

        List<DataElement> cells = Arrays.asList(frame.getElements());
        List<PromusPing> pings = frame.streamElements(PromusPing.class)
                .toList();

        // Divide up the work
        List<Future<?>> jobs = new ArrayList<>();

        int granularity = 10;
        int endCell;
        // With 25 elements the chunks are [0,10), [10,20) and [20,25); chunks run concurrently, so
        // computeCells overrides must tolerate parallel calls on different chunks.
        for (int i = 0; i < cells.size(); i = endCell) {
            int startCell = i;
            endCell = Math.min(cells.size(), startCell + granularity);

            List<PromusPing> filteredPings = new ArrayList<>();
            for (PromusPing ping : pings) {
                if (ping.getElementIndex() < endCell && ping.getElementIndex() >= startCell) {
                    filteredPings.add(ping);
                }
            }

            List<DataElement> filteredCells = cells.subList(startCell, endCell);

            jobs.add(ThreadPools.EXECUTOR.submit(() -> computeCells(filteredCells, filteredPings)));
        }

        // Waiting for every job before notifying keeps listeners from seeing a partly filled grid.
        jobs.forEach(Util::await);
        owner.grid.notifyListeners();
    }

}
