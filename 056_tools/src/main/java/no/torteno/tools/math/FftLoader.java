/*
 * Guava's loading cache calls load for a length it lacks and keeps the new DoubleFFT_1D for later
 * calls.
 */
package no.torteno.tools.math;

import com.google.common.cache.CacheLoader;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Plans the transform of a given length for {@link FftCache}.
 */
class FftLoader extends CacheLoader<Integer, DoubleFFT_1D> {

    @Override
    public DoubleFFT_1D load(Integer length) {
        return new DoubleFFT_1D(length);
    }
}
