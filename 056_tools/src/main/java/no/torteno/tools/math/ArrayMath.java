/*
 * Static helpers for numeric arrays: element-wise addition, scaling and multiplication, sums and
 * means, swapping, partitioning, linear filling, capping, Gaussian kernel construction and FFT
 * resampling. Most of them change their first argument in place instead of returning a new array.
 * The element-wise pairs loop over the first array's length, so the second must be at least as
 * long.
 */
package no.torteno.tools.math;

import java.util.Arrays;

import no.torteno.tools.MathUtils;

import org.jtransforms.fft.DoubleFFT_1D;

public class ArrayMath {

    private ArrayMath() {}

    public static WeightedFilter gaussianKernel(double sigma) {
        // The kernel reaches 3 sigma to each side, so sigma 1 gives center 3 and 7 weights.
        int center = (int) Math.ceil(3 * sigma);
        float[] weights = new float[2 * center + 1];
        double weightSum = 0;
        double inner = 2 * sigma * sigma;
        for (int i = 0; i < weights.length; i++) {
            double x = i - center;
            double gaussian = Math.exp(-x * x / inner);
            weightSum += gaussian;
            weights[i] = (float) gaussian;
        }
        // Dividing by the sum makes the weights add up to 1, so filtering keeps the overall level
        // of the data.
        for (int i = 0; i < weights.length; i++) {
            weights[i] /= weightSum;
        }
        return new WeightedFilter(weights, center);
    }

    public static void add(int[] c1, int[] c2) {
        for (int i = 0; i < c1.length; i++) {
            c1[i] += c2[i];
        }
    }

    public static void add(float[] c1, float s) {
        for (int i = 0; i < c1.length; i++) {
            c1[i] += s;
        }
    }

    public static void add(float[] c1, float[] c2) {
        for (int i = 0; i < c1.length; i++) {
            c1[i] += c2[i];
        }
    }

    public static void add(double[] c1, double[] c2) {
        for (int i = 0; i < c1.length; i++) {
            c1[i] += c2[i];
        }
    }

    public static void scale(float[] c, float s) {
        for (int i = 0; i < c.length; i++) {
            c[i] *= s;
        }
    }

    public static void scale(double[] c, double s) {
        for (int i = 0; i < c.length; i++) {
            c[i] *= s;
        }
    }

    public static void multiply(float[] c1, float[] c2) {
        // The length check runs only when assertions are enabled.
        assert c1.length == c2.length;
        for (int i = 0; i < c1.length; i++) {
            c1[i] *= c2[i];
        }
    }

    public static void multiply(double[] c1, double[] c2) {
        assert c1.length == c2.length;
        for (int i = 0; i < c1.length; i++) {
            c1[i] *= c2[i];
        }
    }

    public static void interpolate(float[] values, int i0, int i1) {
        float b = values[i0];
        // Slope per index step; with values[0] = 0 and values[4] = 8, the inner entries become 2,
        // 4 and 6, and the end points stay untouched.
        float a = (values[i1] - b) / (i1 - i0);
        for (int i = i0 + 1; i < i1; i++) {
            values[i] = b + a * (i - i0);
        }
    }

    public static double[] resampleFft(double[] original, int n) {
        int n0 = original.length;
        DoubleFFT_1D forwardFft = FftCache.getFft(n0);
        // The forward transform overwrites the caller's array with its packed spectrum.
        forwardFft.realForward(original);
        // Copying to length n drops the highest coefficients when shrinking and pads zeros when
        // growing.
        double[] values = Arrays.copyOf(original, n);
        DoubleFFT_1D fft = FftCache.getFft(n);
        fft.realInverse(values, true);
        // The forward transform is unscaled over n0 and the inverse divides by n, so multiplying
        // by n / n0 restores the original amplitude; 4 samples resampled to 8 get a factor of 2.
        ArrayMath.scale(values, (double) values.length / n0);
        return values;
    }

    public static float[] resampleFft(float[] values, int n) {
        return MathUtils.toFloats(resampleFft(MathUtils.toDoubles(values), n));
    }

    public static float sum(float[] values) {
        // Accumulates in double to limit rounding error before casting back to float.
        double sum = 0;
        for (float value : values) {
            sum += value;
        }
        return (float) sum;
    }

    public static double sum(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    public static float sumOfSquares(float[] values) {
        double sum = 0;
        for (float value : values) {
            sum += value * value;
        }
        return (float) sum;
    }

    public static double sumOfSquares(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value * value;
        }
        return sum;
    }

    public static void swap(int[] values, int i, int j) {
        int tmp = values[i];
        values[i] = values[j];
        values[j] = tmp;
    }

    public static void swap(float[] values, int i, int j) {
        float tmp = values[i];
        values[i] = values[j];
        values[j] = tmp;
    }

    public static void swap(double[] values, int i, int j) {
        double tmp = values[i];
        values[i] = values[j];
        values[j] = tmp;
    }

    public static float mean(int[] values) {
        // A long accumulator keeps the int sum from overflowing; an empty array gives 0 / 0, which
        // is NaN.
        long sum = 0;
        for (int value : values) {
            sum += value;
        }
        return (float) sum / values.length;
    }

    /** The mean of values[from] to values[to - 1]; NaN when the range is empty. */
    public static float mean(float[] values, int from, int to) {
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += values[i];
        }
        return (float) (sum / (to - from));
    }

    public static float mean(float[] values) {
        double sum = 0;
        for (float value : values) {
            sum += value;
        }
        return (float) (sum / values.length);
    }

    /**
     * Remove all indices where the value in the array is zero.
     *
     * Preserves order.
     *
     * @param array the array to filter
     * @return filtered array
     */
    public static int[] removeZeros(int[] array) {
        return Arrays.stream(array).filter(i -> i != 0).toArray();
    }

    /**
     * Partition the array in place around the given pivot value.
     *
     * @param array array
     * @param pivot pivot
     * @return index of the first element greater than the pivot
     */
    public static int partition(int[] array, int pivot) {
        // The scan closes in from both ends, swapping each element above the pivot at the front
        // with one at or below it from the back. For example, {5, 1, 7, 2} with pivot 4 becomes
        // {2, 1, 7, 5} and returns 2, and an empty array returns 0.
        int i = 0;
        int j = array.length - 1;
        while (true) {
            while (i <= j && array[i] <= pivot) {
                i++;
            }
            if (i >= j) {
                return i;
            }
            while (j > i && array[j] > pivot) {
                j--;
            }
            swap(array, i, j);
        }
    }

    /**
     * Each element is replaced by the result of MathUtils.min applied to itself and max.
     */
    public static void capAt(float[] data, float max) {
        for (int i = 0; i < data.length; i++) {
            data[i] = MathUtils.min(data[i], max);
        }
    }
}
