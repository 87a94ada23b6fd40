package no.torteno.tools.math.robust;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.logging.Log;

/**
 * An Iterative Reweighted Least Squares (IRLS) fitter. The purpose of the
 * fitter is to fit a function, or {@link RobustModel} to a given data set of
 * point pairs (x, y). The function is typically not expected to fit every point
 * exactly, and so the fitting error is minimized.
 * <p>
 * A common choice is to minimize the sum of squared errors, which corresponds
 * to performing an Ordinary Least Squares (OLS) estimation. Every data point
 * contributs equally to the fitting error, and the algorithm may not find a
 * sensible model in the presence of outliers.
 * <p>
 * To improve the model fitting, some form of robustification is applied.
 * Robustification refers to model fitting algorithms that do not give equal
 * weight to all points. It is thus robust against single points with large
 * residual values, and will more plausibly find a model that fits the bulk of
 * the data set closely.
 * <p>
 * The practical application of robust model fitting varies according to the
 * data set, and a stricter approach will typically reject far more points than
 * a lax one. The hazard of being too strict with rejection lies in the breaking
 * down of the algorithm when too few points are left to fit a model properly.
 * <p>
 * Finding a reasonable balance is partly about finding the balance for each
 * individual model fitting.
 */
public class IrlsFitter {

    /** Robustification weight function **/
    private final WeightFunction weightFunction;

    /** Maximum number of iterations to estimate over robust weights **/
    private final int maxIterations;

    /**
     * Stop iteration when the relative change in the weighted error sum is less
     * than this tolerance.
     **/
    private final double tolerance;

    /** Model to fit a data set to **/
    private final RobustModel model;

    /**
     * Create an IRLS fitter based on the specified weight function.
     * <p>
     * Note that the exact algorithm used for the fitting can not be tweaked at
     * this point, but must be done externally.
     * 
     * @param weightFunction robustification weight function
     * @param maxIterations maximum robustification iterations
     * @param tolerance stoppping criterion
     * @param model model to fit to the data set
     */
    public IrlsFitter(WeightFunction weightFunction, int maxIterations,
            double tolerance, RobustModel model) {
        this.weightFunction = weightFunction;
        this.maxIterations = maxIterations;
        this.tolerance = tolerance;
        this.model = model;
    }

    /**
     * Fit provided data points to a model using the internally provided
     * algorithm. The algorithm requires knowledge of residuals, which is
     * obviously not avaiable through the input {@link Observation}s. Points
     * with non-positive weights are not accounted for when building the model.
     * 
     * @param observations data set of observations
     * @return parameters of fitted model
     */
    public ParametersProvider fit(List<Observation> observations) {
        List<DataPoint> points = new ArrayList<>();
        for (Observation o : observations)
            points.add(new DataPoint(o));

        // Starting at 0 makes the first convergence test compare against 0, which never passes. At
        // least one reweighting happens whenever the first fit succeeds.
        double rssq = 0.0;

        for (int iter = 0; iter < maxIterations; iter++) {
            // A failed fit ends the loop, but the model's current parameters are still returned.
            if (!model.fit(points)) {
                Log.LOGGER.warning("Unable to fit model");
                break;
            }

            model.updateResiduals(points);

            double rssqOld = rssq;
            rssq = weightedSumSquares(points);

            // This is a relative test: with tolerance 0.01 and a previous sum of 100, the loop
            // stops once the new sum is within 1 of 100.
            if (Math.abs(rssq - rssqOld) < tolerance * rssqOld)
                break;

            // Update weights with recomputed residuals
            weightFunction.update(points);
            // The weight function is updated from the new residuals before any weight is
            // evaluated, because weight() depends on that update.
            for (DataPoint point : points)
                point.setWeight(weightFunction.weight(point.getResidual()));
        }

        // This is reached on convergence, on a failed fit, or when iterations run out. With
        // maxIterations <= 0 the model is never fitted.
        return model.parameters();
    }

    /**
     * Only positively weighted points count, as in RobustModel.residualVariance. Their residuals
     * are summed unweighted.
     */
    private static double weightedSumSquares(List<DataPoint> points) {
        double rssq = 0.0;
        for (DataPoint point : points) {
            if (point.getWeight() > Double.MIN_VALUE) {
                double r = point.getResidual();
                rssq += r * r;
            }
        }
        return rssq;
    }

}
