package no.torteno.tools.math;

/**
 * Utility class to compute online (running) variance from a stream of input.
 * Includes a running mean value as well.
 */
public class RunningVariance {

    private double mean;
    private double m2;
    private int    count;

    /**
     * Add a new data point.
     * 
     * @param value
     */
    public void add(double value) {
        if (count == 0) {
            mean = value;
            m2 = 0;
        } else {
            // This is Welford's update. For inputs 1 then 3: mNew = 2 and m2 += (3 - 1) * (3 - 2)
            // = 2, so the variance is 2 / (2 - 1) = 2.
            double mNew = mean + (value - mean) / (count + 1);
            m2 += (value - mean) * (value - mNew);
            mean = mNew;
        }
        count++;
    }

    /**
     * Current estimate of the variance. Will return NaN if there are too few
     * samples.
     * 
     * @return variance
     */
    public double variance() {
        if (count <= 1)
            return Double.NaN;
        // Dividing by n - 1 gives the sample variance, not the population variance.
        return m2 / (count - 1);
    }

}
