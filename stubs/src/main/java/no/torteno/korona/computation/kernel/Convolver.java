// Stand-in for the processing engine's convolver: convolves samples along a beam with a kernel.
package no.torteno.korona.computation.kernel;

import java.util.function.IntPredicate;

public class Convolver {
    private Kernel kernel;

    /** A convolver whose kernel is set before the first convolution. */
    public Convolver() {
    }

    public Convolver(Kernel kernel) {
        this.kernel = kernel;
    }

    public void setKernel(Kernel kernel) {
        this.kernel = kernel;
    }

    /**
     * Each output sample that the mask takes gets the weighted mean of the input samples around it that the mask
     * takes, the weights normalised over those; the other output samples are left as they are.
     *
     * @param sampleDistance the distance between samples, in metres
     */
    public void convolve(float sampleDistance, float[] input, float[] output, IntPredicate mask) {
        float[] weights = kernel.getWeights(sampleDistance);
        int n = weights.length / 2;
        for (int s = 0; s < input.length; s++) {
            if (!mask.test(s)) {
                continue;
            }
            double sum = 0;
            double weightSum = 0;
            for (int k = Math.max(-n, -s); k <= n && s + k < input.length; k++) {
                if (mask.test(s + k)) {
                    sum += weights[k + n] * input[s + k];
                    weightSum += weights[k + n];
                }
            }
            output[s] = (float) (sum / weightSum);
        }
    }

    /** The same with the mask as one flag per sample. */
    public void convolve(float sampleDistance, float[] input, float[] output, boolean[] mask) {
        convolve(sampleDistance, input, output, s -> mask[s]);
    }
}
