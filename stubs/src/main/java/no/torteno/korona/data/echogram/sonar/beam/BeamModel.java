// Stand-in for the processing engine's beam model of a split-beam transducer.
package no.torteno.korona.data.echogram.sonar.beam;

public final class BeamModel {

    private BeamModel() {
    }

    /**
     * The beam compensation in dB of a target at the along- and athwartship angles, in degrees from the beam axis,
     * for the beam's 3 dB widths in degrees: 0 on the axis, 6.02 dB at half a beam width in either direction.
     */
    public static double compensation(double alongDeg, double athwartDeg, double alongBeamWidth, double athwartBeamWidth) {
        double x = 2 * alongDeg / alongBeamWidth;
        double y = 2 * athwartDeg / athwartBeamWidth;
        return 6.0206 * (x * x + y * y - 0.18 * x * x * y * y);
    }
}
