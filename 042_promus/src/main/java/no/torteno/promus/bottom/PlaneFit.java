/*
 * Fits a least-squares plane z = slopeX·x + slopeY·y + intercept to the valid points given, then
 * stores each point's signed perpendicular distance to the plane as its residual. eliminate
 * accumulates the normal equations into a packed lower-triangular array and then inverts that
 * array in place. The coefficients are read from fixed positions in the array. With fewer than
 * three points no inversion happens, the coefficients keep their default 0 and all residuals are
 * set to 0.
 */
package no.torteno.promus.bottom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fit a plane with the equation
 * <p>
 * z = ax + by + c
 */
public class PlaneFit {
    // Slope variables x and y
    private double slopeX;
    private double slopeY;
    // Intercept variable.
    private double intercept;

    /**
     * Sets the coefficients directly without fitting; no residuals are written.
     */
    public PlaneFit(float a, float b, float c) {
        this.slopeX = a;
        this.slopeY = b;
        this.intercept = c;
    }

    // Number of fitted model parameters
    private static final int NUM_PARAMS = 4;
    // Special constants.
    private static final int MAX_COLS = 2 * NUM_PARAMS + 2;
    /**
     * Each equation has NUM_PARAMS entries (−z, x, y, 1). MAX_COLS is 2·4+2 = 10, which equals
     * 4·5/2, the packed size of a symmetric 4×4 lower triangle. The arrays are 1-based, so each
     * gets one extra slot.
     */
    private static final int MAX_ROWS = NUM_PARAMS;

    public PlaneFit(
            Collection<BottomPoint> points) {

        // Invalid points are dropped before fitting.
        List<BottomPoint> bestPoints = new ArrayList<>();
        for (BottomPoint point : points) {
            if (!point.isInvalid()) {
                bestPoints.add(point);
            }
        }
        fitPlane(bestPoints);
    }

    // Eliminate()
    //
    // Call with mode=1 to clear the matrix, with mode=2 to add the
    // equation held in the equation array, and with mode=3 to calculate the
    // matrix coefficients. After solution, the a array contains the inverse
    // matrix A**-1.
    //
    // Return value: 0 on success, -1 on division by zero during elimination.
    private static int eliminate(int ndx1,
                                 int numEqns,
                                 int packedSize,
                                 int mode,
                                 double[] equation,
                                 double[] a) {

        double savedFirst;
        int ndxa, ndxnb, ndxbs, ndxd;

        switch (mode) {
            // Clear the matrix
            case 1:
                for (ndxa = 1; ndxa <= packedSize; ndxa++) {
                    a[ndxa] = 0.0;
                }
                return 0;
            // calculate matrix elements
            case 2:
                savedFirst = 1e0;
                // Every call here passes ndx1 equal to numEqns, so this weight stays 1.
                if (ndx1 > numEqns) savedFirst = equation[ndx1];
                ndxa = 0;
                for (ndxnb = 1; ndxnb <= numEqns; ndxnb++) {
                    // Adds the equation's outer product with itself into the packed triangle row
                    // by row; a zero entry skips its whole row of ndxnb slots.
                    if (Math.abs(equation[ndxnb]) > 0.0) {
                        for (ndxbs = 1; ndxbs <= ndxnb; ndxbs++) {
                            ndxa = ndxa + 1;
                            if (Math.abs(equation[ndxbs]) >= 0.0) {
                                a[ndxa] = a[ndxa] + equation[ndxnb] * equation[ndxbs] * savedFirst;
                            }
                        }
                    } else {
                        ndxa = ndxa + ndxnb;
                    }
                }
                return 0;

            case 3: {
                // Calculating inverted matrix A-i
                int result = 0;
                int numInner = numEqns - 1;
                // Runs numEqns − 1 passes, three here, each using the last packed element as
                // pivot.
                for (int pass = 1; pass <= numInner; pass++) {
                    ndxa = packedSize - numInner;
                    ndxd = ndxa - 1;

                    // A zero pivot is replaced by 1e-16 so the division can proceed, and the call
                    // then returns −1.
                    if (Math.abs(a[packedSize]) == 0.0) {
                        a[packedSize] = 1.0e-16;
                        System.err.println("\n\t\t!! Deling p\u00e5 NULL i rutine eleme3() !!");
                        result = -1;
                    }

                    savedFirst = -1.0 / a[packedSize];

                    // Save temporarily in matrix equation
                    for (ndxbs = 1; ndxbs <= numInner; ndxbs++) {
                        // equation is reused as scratch here, so its equation contents are lost.
                        equation[ndxbs] = a[ndxd + ndxbs];
                    }

                    // Calculate elements
                    for (int negBs = -numInner; negBs <= -1; negBs++) {
                        ndxbs = Math.abs(negBs);
                        ndxd = ndxd - ndxbs;
                        double factor = equation[ndxbs] * savedFirst;
                        for (int negNb = -ndxbs; negNb <= -1; negNb++) {
                            ndxnb = Math.abs(negNb);
                            a[ndxa + ndxnb] = a[ndxd + ndxnb] + factor * equation[ndxnb];
                        }
                        a[ndxa] = -factor;
                        ndxa = ndxa - ndxbs;
                    }
                    a[1] = savedFirst;
                }
                for (ndxnb = 1; ndxnb <= packedSize - 1; ndxnb++) {
                    a[ndxnb] = -a[ndxnb];
                }
                return result;
            }
        }
        return 0;
    }

    private void fitPlane(List<BottomPoint> bestPoints) {
        double[] equation = new double[MAX_ROWS + 1];
        double[] a = new double[MAX_COLS + 1];
        double minDeviation = 9999999;
        double maxDeviation = -9999999;
        double sumSqrDeviations = 0;

        // Mode 1 zeroes the accumulator before any equation is added.
        eliminate(NUM_PARAMS, NUM_PARAMS, MAX_COLS, 1, equation, a);

        for (BottomPoint point : bestPoints) {
            // Ligningskoeffisientene
            equation[1] = -point.getZ();
            equation[2] = point.getX();
            equation[3] = point.getY();
            equation[4] = 1;
            // Each point adds one row of the normal equations, with −z in the first slot.
            eliminate(NUM_PARAMS, NUM_PARAMS, MAX_COLS, 2, equation, a);
        }

        // Fewer than three points cannot fix a plane, so the residuals are zeroed and the
        // coefficients keep their default 0.
        if (bestPoints.size() < 3) {
            for (BottomPoint point : bestPoints) {
                point.setResidual(0.0f);
            }
            return;
        }
        // When a pivot was zero, the points are printed, but the coefficients are still read from
        // the array.
        if (eliminate(NUM_PARAMS, NUM_PARAMS, MAX_COLS, 3, equation, a) < 0) {
            System.err.println("Kan ikkje laga plan, punkta i cella er som foljer:");
            System.err.println("    z        x       y ");
            for (BottomPoint point : bestPoints) {
                System.err.println(point);
            }
        }

        // After inversion, packed positions 7, 8 and 9 hold the x slope, the y slope and the
        // intercept.
        this.slopeX = a[7];
        this.slopeY = a[8];
        this.intercept = a[9];

        if (bestPoints.size() == 3) {
            // Perfect fit, residual is zero.
            for (BottomPoint point : bestPoints) {
                point.setResidual(0.0f);
            }
            return;
        }
        // The plane's normal (slopeX, slopeY, −1) has this length, which makes each deviation a
        // signed perpendicular distance. With both slopes 0 and intercept 100, a point at z 98
        // gets residual +2, and points above the plane get negative residuals.
        double denom = Math.sqrt(1.0 + slopeX * slopeX + slopeY
                * slopeY);


        for (BottomPoint point : bestPoints) {
            double x = point.getX();
            double y = point.getY();
            double z = point.getZ();
            double deviation = (slopeX * x + slopeY * y + intercept - z) / denom;
            point.setResidual((float) deviation);

            if (deviation < minDeviation) {
                minDeviation = deviation;
            }
            if (deviation > maxDeviation) {
                maxDeviation = deviation;
            }

            sumSqrDeviations += deviation * deviation;
        }
    }

    // return z at x,y
    public float evaluate(float x, float y) {
        return (float) (x * this.slopeX +
                        y * this.slopeY +
                        this.intercept);
    }

    public double getSlopeX() {
        return slopeX;
    }

    public double getSlopeY() {
        return slopeY;
    }

    public double getIntercept() {
        return intercept;
    }

    @Override
    public String toString() {
        return "Plane equation: z = "
                + slopeX + "*x + " + slopeY + "*y + "
                + intercept;
    }
}
