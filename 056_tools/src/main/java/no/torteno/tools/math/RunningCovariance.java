/*
 * Keeps a weighted running mean and a sum of weighted squared deviations per index, updated one
 * sample at a time. add first passes each input through ArrayMath.resampleFft with the array
 * length, so inputs may differ in size. getVariance and getStdDev only read these sums.
 */
package no.torteno.tools.math;

import static java.lang.Math.sqrt;

public class RunningCovariance {
    private final float[] mean;
    private final float[] sumSquares;
    private int count;
    private float weightSum;

    public RunningCovariance(int size) {
        this.mean = new float[size];
        this.sumSquares = new float[size];
    }

    public void add(float[] value, float weight) {
        float newWeightSum = weightSum + weight;
        float[] spectrum = ArrayMath.resampleFft(value, mean.length);
        // delta is taken from the old mean, and term below uses the old weightSum. That is why the
        // mean update comes after delta and weightSum is assigned last.
        float[] delta = mean.clone();
        ArrayMath.scale(delta, -1);
        ArrayMath.add(delta, spectrum);
        float[] r = delta.clone();
        ArrayMath.scale(r, weight);
        // r is weight × delta / newWeightSum. With mean 2 and weightSum 1, a value of 4 with
        // weight 1 gives delta 2, r 1, a new mean of 3 and a term of 1 × 2 × 1 = 2.
        ArrayMath.scale(r, 1 / newWeightSum);
        ArrayMath.add(mean, r);
        float[] term = delta.clone();
        ArrayMath.scale(term, weightSum);
        ArrayMath.multiply(term, r);
        ArrayMath.add(sumSquares, term);
        weightSum = newWeightSum;
        ++count;
    }

    public boolean hasSamples() {
        return count > 0;
    }

    public float[] getMean() {
        return mean;
    }

    public boolean hasMultipleSamples() {
        return count > 1;
    }

    /**
     * Weighted variance of each index.
     * @return variance
     */
    public float[] getVariance() {
        // With one sample count - 1 is zero, so check hasMultipleSamples first. For the two
        // unit-weight samples above the scale is 2 / 2 / 1 = 1, giving variance 2.
        float scale = count / weightSum / (count - 1);
        float[] v = sumSquares.clone();
        ArrayMath.scale(v, scale);

        return v;
    }

    /**
     * Square root of the variance divided by the number of samples, for each index.
     * @return std deviation
     */
    public float[] getStdDev() {
        float[] variance = getVariance();
        for (int i = 0; i < variance.length; ++i) {
            // Dividing by count before the root gives the spread of the mean rather than of the
            // samples. The copy from getVariance is overwritten in place.
            variance[i] = (float) sqrt(variance[i] / count);
        }
        return variance;
    }
}
