// Stand-in for the processing engine's kernel factory: the convolution kernels by name.
package no.torteno.korona.computation.kernel;

import java.util.List;

/**
 * "gaussian": standard deviation width/2, cut at 3 standard deviations; "tophat": equal weights over the width.
 */
public final class Kernels {
    public static final List<String> TYPES = List.of("gaussian", "tophat");

    private Kernels() {
    }

    /** An unknown type is an IllegalArgumentException. */
    public static Kernel create(String type, float width) {
        return switch (type) {
            case "gaussian" -> sampleDistance -> {
                float sigma = width / 2;
                int n = (int) Math.floor(3 * sigma / sampleDistance);
                float[] weights = new float[2 * n + 1];
                for (int i = -n; i <= n; i++) {
                    double x = i * sampleDistance / sigma;
                    weights[i + n] = (float) Math.exp(-0.5 * x * x);
                }
                return weights;
            };
            case "tophat" -> sampleDistance -> {
                int n = (int) Math.floor(width / 2 / sampleDistance);
                float[] weights = new float[2 * n + 1];
                java.util.Arrays.fill(weights, 1f);
                return weights;
            };
            default -> throw new IllegalArgumentException("Unknown kernel type " + type);
        };
    }
}
