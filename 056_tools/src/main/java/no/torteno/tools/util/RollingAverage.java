package no.torteno.tools.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A class for tracking the average load over a window of recent samples.
 */
public class RollingAverage {

    /**
     * Maximum number of samples kept.
     */
    private final int windowSize;
    private final Deque<Sample> samples = new ArrayDeque<>();
    private long totalNanos = 0;

    public RollingAverage(int windowSize) {
        this.windowSize = windowSize;
    }

    public void record(long started) {
        Sample sample = new Sample(started, System.nanoTime() - started);
        samples.add(sample);
        totalNanos += sample.elapsed;
        // Trimming after adding keeps at most windowSize samples and keeps totalNanos equal to
        // their sum.
        if (samples.size() > windowSize) {
            totalNanos -= samples.removeFirst().elapsed;
        }
    }

    /**
     * Unused time is also included so that low load will decrease the average.
     *
     * @return Average load
     */
    public double averageNanos() {
        // Returns busy time divided by time since the oldest sample started. For example, 60 ns
        // busy over a 120 ns span gives 0.5.
        return samples.isEmpty() ? 0
                : totalNanos / (double) (System.nanoTime() - samples.getFirst().timestamp);
    }

}
