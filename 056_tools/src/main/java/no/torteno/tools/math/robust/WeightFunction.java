package no.torteno.tools.math.robust;

import java.util.List;

/**
 * Interface for a class implementing weight modifiers to be used by an IRLS
 * fitter.
 */
public interface WeightFunction {

    /**
     * Evaluate the weight function at a residual value {@code v}. The return
     * value should be bound between 0 and 1.
     * 
     * @param v residual value
     * @return a weight at that residual value
     */
    public double weight(double v);

    /**
     * Update the weight function by inspecting the points of a data set.
     * 
     * @param points data set of residuals
     */
    public void update(List<DataPoint> points);

}
