/*
 * Fork/join task that smooths each row of a ping's grid with a running median. For every index i
 * it copies the values from max(0, i-r) up to min(n, i+r+1) into one scratch window and stores
 * their median. The input is the grid the previous algorithm yields for the ping's frame. The
 * result is a new grid with the same row lengths.
 */
package no.torteno.beam.preprocess;

import java.util.concurrent.RecursiveTask;

import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.tools.math.Medians;

/**
 * Median along each beam: each sample becomes the median of the samples within the radius on
 * either side of it, in the grid the previous algorithm gives (the window is cut at the ends).
 */
final class MedianBeamTask extends RecursiveTask<FloatGrid> {
    private final MedianBeamAlgorithm algorithm;
    private final Ping ping;
    private final BeamAlgorithm previous;

    MedianBeamTask(MedianBeamAlgorithm algorithm, Ping ping, BeamAlgorithm previous) {
        this.algorithm = algorithm;
        this.ping = ping;
        this.previous = previous;
    }

    @Override
    protected FloatGrid compute() {
        // The grid before this step; its rows may differ in length, and each output row matches
        // its input row.
        FloatGrid input = BeamAlgorithm.evaluateWith(ping.getFrame(), previous);
        int radius = algorithm.radius.getInt();
        float[][] result = new float[input.getRows()][];
        // Sized for a full window and reused for every sample. Only the first to - from entries
        // are handed on, so values left over from earlier samples never count.
        float[] window = new float[2 * radius + 1];
        for (int row = 0; row < result.length; row++) {
            float[] values = input.getRow(row);
            result[row] = new float[values.length];
            for (int i = 0; i < values.length; i++) {
                // Example with n = 10 and r = 2: i = 0 gives from 0 and to 3, so 3 values; i = 5
                // gives 3 to 8, so 5 values; i = 9 gives 7 to 10, so 3 values.
                int from = Math.max(0, i - radius);
                int to = Math.min(values.length, i + radius + 1);
                // The input row itself is never handed to medianRange, only its copy.
                System.arraycopy(values, from, window, 0, to - from);
                result[row][i] = Medians.medianRange(window, 0, to - from);
            }
        }
        return new FloatGrid(result);
    }
}
