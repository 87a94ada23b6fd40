/*
 * Applies a weight kernel, with offset 0 at index center, to each sample and divides by the
 * weights actually used. Near the array ends the clipped kernel therefore still averages instead
 * of pulling values toward zero.
 */
package no.torteno.tools.math;

public class WeightedFilter {

    private final float[] weights;
    private final int center;

    public WeightedFilter(float[] weights, int center) {
        this.weights = weights;
        this.center = center;
    }

    public float[] filter(float[] values) {
        float[] filtered = new float[values.length];
        filter(values, filtered);
        return filtered;
    }

    public void filter(float[] values, float[] filtered) {
        for (int i = 0; i < values.length; i++) {
            // Offsets k keep both i + k inside values and center + k inside weights.
            int from = Math.max(-i, -center);
            int to = Math.min(values.length - i, weights.length - center);
            double weightSum = 0;
            double filteredSum = 0;
            for (int k = from; k < to; k++) {
                float weight = weights[center + k];
                weightSum += weight;
                filteredSum += weight * values[i + k];
            }
            filtered[i] = (float) (filteredSum / weightSum);
        }
    }

}
