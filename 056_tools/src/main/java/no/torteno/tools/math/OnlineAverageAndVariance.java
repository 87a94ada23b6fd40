/*
 * Keeps a weighted running mean and a weighted sum of squared deviations for each element. Each
 * update folds in one array, and the getters return new float arrays.
 */
package no.torteno.tools.math;

/**
 * Weighted running mean and variance of each element of equally long arrays, updated one array at a time.
 */
public class OnlineAverageAndVariance {

    private final double[] means;
    private final double[] sums;
    /**
     * Sum of all weights so far; both the mean step and the standard deviation divide by it.
     */
    private double weightSum;

    public OnlineAverageAndVariance(int size) {
        means = new double[size];
        sums = new double[size];
    }

    /**
     * Adds one array with the given weight; values must be as long as the size given at creation.
     */
    public void update(float[] values, float weight) {
        weightSum += weight;
        for (int i = 0; i < means.length; i++) {
            // delta is taken before the mean moves, and the second factor after it; the sum needs
            // both. For one element with values 2 and then 4, each of weight 1, the mean goes 2
            // then 3, sums goes 0 then 2, and the deviation is sqrt(2 / 2) = 1.
            double delta = values[i] - means[i];
            means[i] += delta * weight / weightSum;
            sums[i] += weight * delta * (values[i] - means[i]);
        }
    }

    public float[] getMeans() {
        float[] result = new float[means.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = (float) means[i];
        }
        return result;
    }

    /**
     * The weighted standard deviation of each element; NaN before any update.
     */
    public float[] getStdDevs() {
        float[] result = new float[sums.length];
        for (int i = 0; i < result.length; i++) {
            // Divides by the total weight, not by a count minus one.
            result[i] = (float) Math.sqrt(sums[i] / weightSum);
        }
        return result;
    }
}
