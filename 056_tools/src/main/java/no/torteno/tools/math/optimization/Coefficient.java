/*
 * Holds one coefficient's mutable value, probe step and staged estimate; increment and decrement
 * move the value by the step, and applyEstimate copies the estimate in.
 */
package no.torteno.tools.math.optimization;

/**
 * A model coefficient being optimized: its value, the step it is probed by, and the estimate staged for it.
 */
public class Coefficient {

    private double value;
    private double step;
    private double estimate;

    public Coefficient(double value, double step) {
        this.value = value;
        this.step = step;
        // Starts equal to the value, so calling applyEstimate before any setEstimate leaves the
        // value unchanged.
        this.estimate = value;
    }

    public double value() {
        return value;
    }

    public double step() {
        return step;
    }

    public void setStep(double step) {
        this.step = step;
    }

    public void increment() {
        value += step;
    }

    public void decrement() {
        value -= step;
    }

    public void setEstimate(double estimate) {
        this.estimate = estimate;
    }

    public void applyEstimate() {
        value = estimate;
    }
}
