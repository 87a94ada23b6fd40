/*
 * Static operations on ComplexArray: power and magnitude reductions, downsampling, conjugate
 * reversal, and FFT-based convolution and correlation. Convolutions pad both inputs with zeros to
 * a power of two at least as long as the full linear result, so the circular FFT product equals
 * linear convolution. They then slice out the wanted indices. Correlation reverses and conjugates
 * the second input, normalises it by its power and runs the centred convolution.
 */
package no.torteno.tools.math;

import com.google.common.math.IntMath;

import org.apache.commons.math3.complex.Complex;
import org.jtransforms.fft.DoubleFFT_1D;

public class ComplexMath {

    private ComplexMath() {}

    public static double totalPower(ComplexArray array) {
        double sum = 0.0;
        for (int i = 0; i < array.size(); i++) {
            sum += array.magnitudeSquared(i);
        }
        return sum;
    }

    public static double maxMagnitude(ComplexArray array) {
        // Compares squared magnitudes and takes one square root at the end; an empty array gives
        // 0.
        double max = 0.0;
        for (int i = 0; i < array.size(); i++) {
            max = Math.max(max, array.magnitudeSquared(i));
        }
        return Math.sqrt(max);
    }

    public static int indexOfMaxPower(ComplexArray array) {
        // Returns -1 for an empty array, and on ties keeps the first index.
        int maxIndex = -1;
        double maxValue = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < array.size(); i++) {
            double power = array.magnitudeSquared(i);
            if (power > maxValue) {
                maxValue = power;
                maxIndex = i;
            }
        }
        return maxIndex;
    }

    public static ComplexArray downsample(ComplexArray array, int factor) {
        // Ceiling division keeps a trailing partial block; size 10 with factor 3 gives 4 elements
        // taken from indices 0, 3, 6 and 9.
        int size = (array.size() + factor - 1) / factor;
        ComplexArray ret = new ComplexArray(size);
        for (int i = 0, j = 0; i < size; i++, j += factor) {
            ret.copyFrom(i, array, j);
        }
        return ret;
    }

    public static ComplexArray reverse(ComplexArray array) {
        ComplexArray ret = new ComplexArray(array.size());
        for (int i = 0, j = array.size() - 1; i < array.size(); i++, j --) {
            ret.copyConjugateFrom(i, array, j);
        }
        return ret;
    }

    public static ComplexArray convolve(ComplexArray a1, ComplexArray a2) {
        // The result has a1's length and is aligned as if a2 were centred.
        return convolveRange(a1, a2, 0, a1.size());
    }

    /**
     * Convolve using the FFT.
     * 
     * @param a1 array 1
     * @param a2 array 2
     * @return {@code y[n] = sum(a1[k] * a2[n - k])}
     */
    public static ComplexArray convolveFft(ComplexArray a1, ComplexArray a2) {
        int fullSize = a1.size() + a2.size() - 1;
        // For sizes 5 and 4, the full length is 8 and the FFT size is 8; for 5 and 5, it is 9,
        // padded to 16.
        int fftSize = IntMath.ceilingPowerOfTwo(fullSize);
        DoubleFFT_1D fft = FftCache.getFft(fftSize);
        return convolveWithPlan(a1, a2, fft, fftSize, 0, fullSize);
    }

    /**
     * Convolve using the FFT.
     *
     * @param a1 array 1
     * @param a2 array 2 (the result is x index correct if this is fftshifted)
     * @param first first index
     * @param last last index
     * @return {@code y[n] = sum(a1[k] * a2[n - k])}
     */
    public static ComplexArray convolveRange(ComplexArray a1, ComplexArray a2, int first, int last) {
        int fullSize = a1.size() + a2.size() - 1;
        // With a2 of size 5 the offset is 2, so result index n is full-convolution index n + 2.
        int offset = a2.size() / 2;
        int fftSize = IntMath.ceilingPowerOfTwo(fullSize);
        DoubleFFT_1D fft = FftCache.getFft(fftSize);
        // Compensate for the centred a2 by offsetting the slice of the result.
        return convolveWithPlan(a1, a2, fft, fftSize, first + offset, last + offset);
    }

    private static ComplexArray convolveWithPlan(ComplexArray a1, ComplexArray a2, DoubleFFT_1D fft, int fftSize, int first, int last) {
        // Both copies are padded with zeros to fftSize, which also keeps the inputs unchanged by
        // the in-place transforms.
        ComplexArray s1 = a1.truncate(fftSize);
        ComplexArray s2 = a2.truncate(fftSize);
        fft.complexForward(s1.getData());
        fft.complexForward(s2.getData());
        s1.multiply(s2);
        // The scaled inverse divides by fftSize, so the pointwise product comes back as the plain
        // convolution sums.
        fft.complexInverse(s1.getData(), true);
        return s1.slice(first, last);
    }

    /**
     * Mean of 2 complex values.
     * 
     * @param v1 value 1
     * @param v2 value 2
     * @return mean
     */
    public static Complex average(Complex v1, Complex v2) {
        double re = (v1.getReal() + v2.getReal()) / 2;
        double im = (v1.getImaginary() + v2.getImaginary()) / 2;
        return new Complex(re, im);
    }

    public static Complex mean(ComplexArray output) {
        float re = 0;
        float im = 0;
        double[] data = output.getData();
        for (int i = 0; i < output.size(); i++) {
            re += data[2 * i];
            im += data[2 * i + 1];
        }
        return new Complex(re / output.size(), im / output.size());
    }

    public static ComplexArray correlate(ComplexArray a1, ComplexArray a2) {
        ComplexArray reversed = ComplexMath.reverse(a2);
        //Norm sharpness of the correlation.
        double norm = totalPower(reversed);
        // Dividing by the total power makes the correlation of a2 with itself peak at 1 at zero
        // lag.
        reversed.divide(norm);
        return ComplexMath.convolveRange(a1, reversed, 0, a1.size());
    }

}
