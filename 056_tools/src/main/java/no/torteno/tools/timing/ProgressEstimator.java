/*
 * Measures the time elapsed since construction and divides it by the steps done, which is the step
 * count minus the remaining count a worker sets. remaining is volatile so another thread reads the
 * latest value.
 */
package no.torteno.tools.timing;

/**
 * Estimates the time a task of a number of steps still needs, from the pace of the steps done since it was made.
 */
public class ProgressEstimator {
    private final int steps;
    private final long start = System.nanoTime();
    private volatile int remaining;

    public ProgressEstimator(int steps) {
        this.steps = steps;
        this.remaining = steps;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    /** The seconds left at the pace so far, or -1 before the first step is done. */
    public long getRemainingSeconds() {
        int done = steps - remaining;
        // Also -1 when remaining exceeds the step count.
        if (done <= 0) {
            return -1;
        }
        // Example: 10 steps with 4 remaining after 30 s gives 6 done, 5 s per step and 20 s left.
        double perStep = (System.nanoTime() - start) / 1e9 / done;
        return Math.round(perStep * remaining);
    }

    /** "Time left: 1 min 05 s", or "Time left: unknown" before the first step. */
    public String getRemainingTimeText() {
        long seconds = getRemainingSeconds();
        if (seconds < 0) {
            return "Time left: unknown";
        }
        // 65 s prints as "1 min 05 s"; under a minute, only seconds are printed.
        return seconds >= 60 ? String.format("Time left: %d min %02d s", seconds / 60, seconds % 60)
                : "Time left: " + seconds + " s";
    }
}
