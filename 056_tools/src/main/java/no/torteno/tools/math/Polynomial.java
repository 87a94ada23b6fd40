package no.torteno.tools.math;

import java.util.Arrays;

import no.torteno.tools.math.function.ComplexFunction;

import org.apache.commons.math3.complex.Complex;

/**
 * Univariate polynomial.
 */
public class Polynomial implements ComplexFunction {

    private final double[] coefficients;

    /**
     * Constructor with coefficients. The array is not copied.
     *
     * @param coefficients coefficients, lowest order first
     */
    public Polynomial(double[] coefficients) {
        this.coefficients = coefficients;
    }

    /**
     * {@inheritDoc}
     *
     * @param x complex number
     * @return function at x
     */
    @Override
    public Complex eval(Complex x) {
        // Horner's scheme in complex arithmetic, starting from the highest coefficient. Example:
        // [1, 2, 3] at x = i gives -2 + 2i. An empty array evaluates to 0.
        double real = x.getReal();
        double imaginary = x.getImaginary();
        double sumReal = 0;
        double sumImaginary = 0;
        for (int i = 0; i < coefficients.length; i++) {
            // Temporaries are needed because both parts of the product read the old sum.
            double tmpReal = real * sumReal - imaginary * sumImaginary;
            double tmpImaginary = real * sumImaginary + imaginary * sumReal;
            sumReal = tmpReal + coefficients[coefficients.length - 1 - i];
            sumImaginary = tmpImaginary;
        }
        return new Complex(sumReal, sumImaginary);
    }

    /**
     * Degree of polynomial, i.e. the index of the highest stored coefficient.
     *
     * @return degree
     */
    public int degree() {
        // Trailing zero coefficients still count; an empty array gives -1.
        return coefficients.length - 1;
    }

    /**
     * Coefficient for the i'th order, i.e. the coefficient of x^i. 0 if beyond
     * the stored coefficients.
     *
     * @param i order
     * @return coefficient
     */
    public double coefficient(int i) {
        if (i < coefficients.length) {
            return coefficients[i];
        } else {
            return 0;
        }
    }

    /**
     * Get the coefficients. The array is aliased.
     *
     * @return coefficients
     */
    public double[] getCoefficients() {
        return coefficients;
    }

    /**
     * Multiply polynomial.
     *
     * @param other other
     * @return product
     */
    public Polynomial multiply(Polynomial other) {
        // Ensures this has the lower degree. The bounds on k keep both indices within the stored
        // coefficients: (1 + x)(1 + x) gives [1, 2, 1].
        if (degree() > other.degree()) {
            return other.multiply(this);
        } else {
            double[] result = new double[degree() + other.degree() + 1];
            for (int i = 0; i < result.length; i++) {
                for (int k = Math.max(i - degree(), 0); k <= Math.min(i, other.degree()); k++) {
                    result[i] += coefficient(i - k) * other.coefficient(k);
                }
            }
            return new Polynomial(result);
        }
    }

    /**
     * Get this polonomial's power.
     *
     * @param power power
     * @return p^power
     */
    public Polynomial power(int power) {
        // Terminates for power ≥ 0, since the recursion stops at 0, 1 or 2.
        if (power == 0) {
            return new Polynomial(new double[] {1});
        } else if (power == 1) {
            return this;
        } else if (power == 2) {
            return multiply(this);
        } else {
            return multiply(power(power - 1));
        }
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(coefficients);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof Polynomial)) {
            return false;
        }
        Polynomial other = (Polynomial) o;
        // Arrays are compared exactly, so [1, 0] and [1] are not equal.
        return Arrays.equals(coefficients, other.getCoefficients());
    }
}
