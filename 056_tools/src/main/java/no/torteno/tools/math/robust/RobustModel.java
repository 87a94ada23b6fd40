package no.torteno.tools.math.robust;

import java.util.List;

/**
 * Base class for a robust model fitter.
 */
public abstract class RobustModel {

    /**
     * Fit the model to a data set.
     * 
     * @param points data set of observations, estimates and residuals
     * @return fit success
     */
    public abstract boolean fit(List<DataPoint> points);

    protected RobustModel() {
    }

    /**
     * Update a data set with the computed residual values, using current value
     * estimates.
     * 
     * @param points data set of observations and estimates
     */
    public void updateResiduals(List<DataPoint> points) {
        // Here weight(x) is the model's value at x, not the point weight. The residual is observed
        // minus modelled.
        points.forEach(p -> p.setResidual(p.getY() - weight(p.getX())));
    }

    /**
     * Helper function to evaluate the variance of a data set. Only points with
     * positive weights are counted.
     * 
     * @param points data set
     * @return the mean square error variance
     */
    protected double residualVariance(List<DataPoint> points) {
        int nd = 0;
        double mse = 0.0;
        for (DataPoint point : points) {
            // Double.MIN_VALUE is the smallest positive double, so zero and negative weights are
            // excluded.
            if (point.getWeight() > Double.MIN_VALUE) {
                nd++;
                // The sign is the reverse of the stored residual, which does not matter once
                // squared.
                double r = weight(point.getX()) - point.getY();
                mse += r * r;
            }
        }
        // This divides by nd - 1. Fewer than two weighted points yields 0.
        return nd > 1 ? mse / (nd - 1) : 0.0;
    }

    /**
     * Evaluate the fitted model at a given input value {@code t}.
     * 
     * @param t evaluation point
     * @return value of function at {@code t}
     */
    public abstract double weight(double t);

    /**
     * Access parameter values for a fitted model.
     * 
     * @return model parameters
     */
    public abstract ParametersProvider parameters();

}
