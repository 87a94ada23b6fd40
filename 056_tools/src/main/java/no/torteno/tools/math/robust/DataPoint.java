/*
 * Wraps an Observation with the mutable weight and residual that a fit updates, and reads x and y
 * straight from the observation.
 */
package no.torteno.tools.math.robust;

/**
 * An observation while it is being fitted: its weight, 1 to begin with, and its residual against the model.
 */
public class DataPoint {

    private final Observation observation;
    private double weight = 1.0;
    /**
     * Zero until setResidual first runs, as Java defaults a double field.
     */
    private double residual;

    public DataPoint(Observation observation) {
        this.observation = observation;
    }

    public double getX() {
        return observation.x();
    }

    public double getY() {
        return observation.y();
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getResidual() {
        return residual;
    }

    public void setResidual(double residual) {
        this.residual = residual;
    }
}
