/*
 * Fork/join task that gathers the ping's own grid and those of up to radius neighbouring pings in
 * each direction from the ping cache, then takes a median across them for every cell. The ping's
 * own grid fixes the shape of the result. A neighbour's grid adds a value only where it has that
 * row and column.
 */
package no.torteno.beam.preprocess;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RecursiveTask;

import no.torteno.profos.model.Direction;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.PingCache;
import no.torteno.tools.math.Medians;

/**
 * Median from ping to ping: each sample becomes the median of the same sample in the pings of the
 * same beam type within the radius before and after the ping, in the grids the previous algorithm
 * gives. Pings whose grid lacks the sample are left out of its median.
 */
final class MedianPingToPingTask extends RecursiveTask<FloatGrid> {
    private final MedianPingToPingAlgorithm algorithm;
    private final Ping ping;
    private final BeamAlgorithm previous;

    MedianPingToPingTask(MedianPingToPingAlgorithm algorithm, Ping ping, BeamAlgorithm previous) {
        this.algorithm = algorithm;
        this.ping = ping;
        this.previous = previous;
    }

    @Override
    protected FloatGrid compute() {
        int radius = algorithm.radius.getInt();
        // Fetched once per compute and used for every neighbour lookup.
        PingCache cache = algorithm.pingSupplier.get();
        List<FloatGrid> grids = new ArrayList<>();
        // The ping's own grid goes first, because the result's shape is taken from the grid at
        // index 0.
        grids.add(BeamAlgorithm.evaluateWith(ping.getFrame(), previous));
        // Each direction restarts from the ping itself.
        for (Direction direction : Direction.values()) {
            Ping neighbor = ping;
            for (int step = 0; step < radius; step++) {
                // Each step moves on from the last neighbour found, so step k reaches the k-th
                // neighbour. A null ends that direction early, so near an end of the data fewer
                // grids are gathered on that side.
                neighbor = cache.getNeighborPing(neighbor.getEntry(), direction);
                if (neighbor == null) {
                    break;
                }
                grids.add(BeamAlgorithm.evaluateWith(neighbor.getFrame(), previous));
            }
        }
        FloatGrid input = grids.get(0);
        float[][] result = new float[input.getRows()][];
        // Sized for all grids and reused for every cell; count never exceeds grids.size().
        float[] values = new float[grids.size()];
        for (int row = 0; row < result.length; row++) {
            result[row] = new float[input.getRow(row).length];
            for (int column = 0; column < result[row].length; column++) {
                // Example with radius 1 and both neighbours found: 3 grids. Where one neighbour
                // has fewer rows, the cells beyond them take the median of 2 values.
                int count = 0;
                for (FloatGrid grid : grids) {
                    if (row < grid.getRows() && column < grid.getRow(row).length) {
                        values[count++] = grid.getValue(row, column);
                    }
                }
                // Only the first count entries are used; values from the previous cell beyond
                // count are ignored.
                result[row][column] = Medians.medianRange(values, 0, count);
            }
        }
        return new FloatGrid(result);
    }
}
