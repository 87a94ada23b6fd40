// Stand-in for the processing engine's split-beam angle math.
package no.torteno.korona.computation.math;

import org.apache.commons.math3.complex.Complex;

public final class AngleMath {

    private AngleMath() {
    }

    /** The phase of a relative to b, in radians (-pi to pi). */
    public static double phaseDifference(Complex a, Complex b) {
        return a.multiply(b.conjugate()).getArgument();
    }

    /** An electrical phase difference (radians) as an angle in degrees. */
    public static double convertAngle(double phase) {
        return Math.toDegrees(phase);
    }
}
