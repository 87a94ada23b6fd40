/*
 * Stores size complex numbers interleaved in one double array of length 2 * size, with the real
 * part at the even index and the imaginary part just after it. The array constructor and getData
 * share that array instead of copying it, which lets the FFT code in ComplexMath transform the
 * contents in place. truncate and slice build new arrays, while add, scale, multiply and the set
 * and copy methods change this object.
 */
package no.torteno.tools.math;

import java.util.Arrays;

import org.apache.commons.math3.complex.Complex;

/**
 * Represent a complex array compactly on the format [re1, im1, re2, im2, ...]
 */
public class ComplexArray {

    private final int size;
    private final double[] data;

    public ComplexArray(int size) {
        this.size = size;
        this.data = new double[2 * size];
    }

    /**
     * Wraps the given array without copying; an odd length cannot hold whole pairs and is rejected
     * with the length in the message.
     */
    public ComplexArray(double[] data) {
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException(Integer.toString(data.length));
        }
        this.size = data.length / 2;
        this.data = data;
    }

    public ComplexArray(Complex[] complex) {
        this.size = complex.length;
        this.data = new double[2 * size];
        for (int i = 0; i < size; i++) {
            set(i, complex[i].getReal(), complex[i].getImaginary());
        }
    }

    public ComplexArray(double[] re, double[] im) {
        if (re.length != im.length) {
            throw new IllegalArgumentException(re.length + ", " + im.length);
        }
        this.size = re.length;
        this.data = new double[2 * size];
        for (int i = 0; i < size; i++) {
            set(i, re[i], im[i]);
        }
    }

    public ComplexArray(float[] re, float[] im) {
        if (re.length != im.length) {
            throw new IllegalArgumentException(re.length + ", " + im.length);
        }
        this.size = re.length;
        this.data = new double[2 * size];
        for (int i = 0; i < size; i++) {
            set(i, re[i], im[i]);
        }
    }

    /**
     * Copies entries from through to - 1 of both arrays, so the new size is to - from.
     */
    public ComplexArray(float[] re, float[] im, int from, int to) {
        this.size = to - from;
        this.data = new double[2 * size];
        for (int i = 0, j = from; i < size; i++, j++) {
            set(i, re[j], im[j]);
        }
    }

    public static ComplexArray fromReal(double[] re) {
        return new ComplexArray(re, new double[re.length]);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('(').append(getReal(i)).append(", ").append(getImag(i)).append(')');
        }
        sb.append(']');
        return sb.toString();
    }

    public ComplexArray truncate(int size) {
        // Arrays.copyOf pads with zeros when size exceeds the current size, so this also
        // zero-pads; size 3 truncated to 4 gives 8 doubles ending in 0, 0.
        double[] truncated = Arrays.copyOf(data, 2 * size);
        return new ComplexArray(truncated);
    }

    public ComplexArray slice(int from, int to) {
        // Takes elements from through to - 1; an end past the current size is filled with zeros.
        double[] sliced = Arrays.copyOfRange(data, 2 * from, 2 * to);
        return new ComplexArray(sliced);
    }

    public int size() {
        return size;
    }

    /**
     * Returns the live backing array, so writes through it change this object.
     */
    public double[] getData() {
        return data;
    }

    public double getReal(int i) {
        return data[2 * i];
    }

    public double getImag(int i) {
        return data[2 * i + 1];
    }

    public Complex getComplex(int i) {
        return new Complex(data[2 * i], data[2 * i + 1]);
    }

    public void set(int i, double re, double im) {
        data[2 * i] = re;
        data[2 * i + 1] = im;
    }

    public void copyFrom(int to, ComplexArray source, int from) {
        data[2 * to] = source.data[2 * from];
        data[2 * to + 1] = source.data[2 * from + 1];
    }

    public void copyRange(int to, ComplexArray source, int fromIndex, int len) {
        // Copies len whole elements, that is 2 * len doubles, from element fromIndex of source
        // into this array starting at element to.
        System.arraycopy(source.getData(), 2 * fromIndex, data, 2 * to, 2 * len);
    }
    
    public void copyConjugateFrom(int to, ComplexArray source, int from) {
        data[2 * to] = source.data[2 * from];
        // Negating the imaginary part stores the complex conjugate.
        data[2 * to + 1] = -source.data[2 * from + 1];
    }

    public double phase(int i) {
        double re = data[2 * i];
        double im = data[2 * i + 1];
        // atan2 gives the angle between -pi and pi, and 0 for a zero element.
        return Math.atan2(im, re);
    }

    public double magnitude(int i) {
        return Math.sqrt(magnitudeSquared(i));
    }

    public double magnitudeSquared(int i) {
        double re = data[2 * i];
        double im = data[2 * i + 1];
        return re * re + im * im;
    }

    public double[] powerSpectrum() {
        double[] ps = new double[size()];
        for (int i = 0; i < ps.length; i++) {
            ps[i] = magnitudeSquared(i);
        }
        return ps;
    }

    public float[] powerSpectrumFloat() {
        float[] ps = new float[size()];
        for (int i = 0; i < ps.length; i++) {
            ps[i] = (float) magnitudeSquared(i);
        }
        return ps;
    }

    private void checkSameSize(ComplexArray other) {
        if (other.size != size) {
            throw new IllegalArgumentException(other.size + ", " + size);
        }
    }

    public void add(ComplexArray other) {
        // Both arrays must hold the same number of elements; otherwise an IllegalArgumentException
        // naming both sizes is thrown before anything changes.
        checkSameSize(other);
        double[] dataOther = other.getData();
        for (int i = 0; i < data.length; i++) {
            data[i] += dataOther[i];
        }
    }

    public void scale(double d) {
        for (int i = 0; i < data.length; i++) {
            data[i] *= d;
        }
    }

    public void scaleAt(int i, double d) {
        data[2 * i] *= d;
        data[2 * i + 1] *= d;
    }

    /**
     * Scales only the first size elements, each by the matching entry of d.
     */
    public void scaleEach(double[] d, int size) {
        for (int i = 0; i < size; i++) {
            scaleAt(i, d[i]);
        }
    }

    public void multiply(ComplexArray other) {
        checkSameSize(other);
        double[] otherArray = other.getData();
        for (int i = 0; i < data.length; i += 2) {
            double re = data[i];
            double im = data[i + 1];
            double reOther = otherArray[i];
            double imOther = otherArray[i + 1];
            // Complex product (a + bi)(c + di) = (ac - bd) + (ad + bc)i; for example, (1 + 2i)(3 +
            // 4i) gives -5 + 10i.
            data[i] = re * reOther - im * imOther;
            data[i + 1] = re * imOther + im * reOther;
        }
    }

    public void divide(double d) {
        scale(1.0 / d);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ComplexArray)) {
            return false;
        }
        ComplexArray that = (ComplexArray) o;
        if (size != that.size) {
            return false;
        }
        // Compares the doubles as Double.equals does, so NaN equals NaN but 0.0 and -0.0 differ;
        // hashCode hashes the same array contents.
        return Arrays.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        int result = size;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }

}
