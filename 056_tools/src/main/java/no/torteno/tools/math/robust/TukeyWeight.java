/*
 * Computes Tukey biweights for IRLS. Call update first so it can set the cutoff; then weight
 * returns (1 - (v/cutoff)^2)^2 for residuals within the cutoff, and zero beyond it.
 */
package no.torteno.tools.math.robust;

import java.util.List;

import no.torteno.tools.math.Medians;

public class TukeyWeight implements WeightFunction {

    private static final double EPSILON = 0.0000001;

    /** Tuning parameter **/
    private final double C;

    /** Cutoff **/
    private double cutoff;

    public TukeyWeight(double tuning) {
        C = tuning;
    }

    @Override
    public double weight(double v) {
        if (Math.abs(v) <= cutoff) {
            double vt = 1.0 - (v / cutoff) * (v / cutoff);
            return vt * vt;
        } else
            return 0.0;
    }

    @Override
    public void update(List<DataPoint> points) {
        double[] res = new double[points.size()];
        int i = 0;
        for (DataPoint p : points)
            res[i++] = Math.abs(p.getResidual());
        // The median is floored at EPSILON so the cutoff stays positive. For example, a median of
        // 2 with C = 3 gives a cutoff of 6, so a residual of 3 weighs 0.5625.
        cutoff = Math.max(Medians.median(res), EPSILON) * C;
    }

}
