package no.torteno.tools.math.optimization;

import java.util.Set;

/**
 * Optimal parameter estimation using parabolic interpolation. This is a naive
 * bit-wise optimizer that minimizes a residual cost function. The computed
 * residuals are sample by sample comparison between a set of data points and
 * their estimated values according to a function depending on the supplied
 * {@link ParameterSet}.
 */
public class ParabolicOptimizer {

    private final ParameterSet parameters;
    private final Set<? extends Sample> samples;

    /**
     * This one factor sets both the per-sweep step shrink and the number of sweeps.
     */
    private static final double SHRINK_FACTOR = 0.9;

    private double scale;

    /**
     * Create a parabolic optimizer.
     * 
     * @param parameters parameter set
     * @param samples data samples
     */
    public ParabolicOptimizer(ParameterSet parameters,
            Set<? extends Sample> samples) {
        this.parameters = parameters;
        this.samples = samples;
    }

    /**
     * Optimize the parameter set given the points supplied upon constructing
     * the optimizer. This method will not return an error if the results it
     * produces aren't any good, but the state of the parameter set will always
     * be set to the estimate obtained from running the optimization.
     * <p>
     * To check whether the optimization success, compare the returned residual
     * to the residuals of the original parameter set.
     * 
     * @return mean residual estimate of optimized parameterization.
     */
    public double optimize() {
        double residual = 0.0;
        // scale is never changed after this, so every sweep shrinks each coefficient step by 10%.
        scale = SHRINK_FACTOR;

        // The loop runs while 0.9^k > 0.01, which is k = 0..43, so there are 44 sweeps.
        for (double fail = 1.0; fail > 0.01; fail *= SHRINK_FACTOR) {
            residual = sweep();
        }

        return residual;
    }

    /**
     * Run a sweep over all parameters in the parameter set.
     * 
     * @return new residual estimate
     */
    private double sweep() {
        // R0 is measured once per sweep. New estimates are staged and only applied after all
        // coefficients are probed, so each probe sees the others unchanged.
        double R0 = residual();
        double R2;
        double dc;
        double d;

        for (Coefficient coefficient : parameters.coefficients()) {
            coefficient.setStep(coefficient.step() * scale);

            // Each probe is undone right away, so the next probe and the later update start from
            // the original value.
            coefficient.increment();
            R2 = residual();
            coefficient.decrement();

            coefficient.decrement();
            double R1 = residual();
            coefficient.increment();

            // When a neighbour already beats the current residual, the coefficient moves one whole
            // step there, and the minus side takes priority.
            if (R1 < R0)
                coefficient.setEstimate(coefficient.value() - coefficient.step());
            else if (R2 < R0)
                coefficient.setEstimate(coefficient.value() + coefficient.step());
            else {
                // This is the vertex of the parabola through (-1, R1), (0, R0), (1, R2), in step
                // units. For R1 = 3, R0 = 1, R2 = 2: d = 3 and dc = 1/6 step. Curvature that is
                // small relative to R0 gives no move. The result is clamped to one step.
                dc = R1 - R2;
                d = R2 + R1 - 2 * R0;
                if (Math.abs(d) > 0.001 * Math.abs(R0))
                    dc = dc / d / 2.;
                else
                    dc = 0.0;
                if (dc > 1.0) dc = 1.0;
                if (dc < -1.0) dc = -1.0;
                dc *= coefficient.step();

                coefficient.setEstimate(coefficient.value() + dc);
            }
        }

        // Set estimate for all coefficients and return new residual
        for (Coefficient coefficient : parameters.coefficients())
            coefficient.applyEstimate();

        return residual();
    }

    /**
     * Root mean square residual over all samples, computed by evaluating the
     * corresponding model.
     * 
     * @return residual estimate
     */
    private double residual() {
        double sqResidual = 0.0;
        for (Sample sample : samples) {
            double r = parameters.evaluate(sample.input()) - sample.target();
            sqResidual += r * r;
        }
        // An empty sample set gives 0.0 / 0, which is NaN.
        return Math.sqrt(sqResidual / samples.size());
    }

}
