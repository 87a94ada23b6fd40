// Stand-in for the processing engine's convolution kernel: weights over a width in metres.
package no.torteno.korona.computation.kernel;

public interface Kernel {
    /**
     * The weights at sample offsets -n..n for samples the given distance apart (metres), centre at index n; one
     * weight when the kernel is narrower than a sample.
     */
    float[] getWeights(float sampleDistance);
}
