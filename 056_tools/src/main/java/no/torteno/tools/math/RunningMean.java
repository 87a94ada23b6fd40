package no.torteno.tools.math;

/**
 * Utility class to compute online (running) mean values from a stream of input.
 */
public class RunningMean {

    private double sum;
    private int    count;

    /**
     * Add a new value to the running average.
     * 
     * @param value
     */
    public void add(double value) {
        sum += value;
        count++;
    }

    /**
     * Get current sum of values.
     * 
     * @return sum
     */
    public double getSum() {
        return sum;
    }

    /**
     * Get current number of values added.
     * 
     * @return count
     */
    public int getCount() {
        return count;
    }

    /**
     * Get mean value of all samples added to this instance.
     * 
     * @return average
     */
    public double mean() {
        // Before any value is added this is 0.0 / 0, which gives NaN in double arithmetic.
        return sum / count;
    }

}
