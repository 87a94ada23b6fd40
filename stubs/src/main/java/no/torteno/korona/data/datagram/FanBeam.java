// Stand-in for the processing engine's beam of a receive fan: its calibration and settings.
package no.torteno.korona.data.datagram;

public class FanBeam {

    public static class Calibration {
        public float absorptionCoefficient;
    }

    /** Angle sensitivities, equivalent beam angle (dB), Sa correction and gain (dB), tilt (degrees). */
    public static class Settings {
        public float angleSensitivityAlongship;
        public float angleSensitivityAthwartship;
        public float equivalentBeamAngle;
        public float saCorrection;
        public float gain;
        public float tilt;
    }

    public Calibration calibration = new Calibration();
    public Settings settings = new Settings();
}
