// Stand-in for the processing engine's transducer of a raw file's configuration: one channel's beam and calibration.
package no.torteno.korona.data.ping.items.configuration;

/**
 * Beam widths and the equivalent beam angle in the units the file gives (degrees, dB); gain and sA correction in dB,
 * the same for every pulse duration.
 */
public record RawFileTransducer(String channelId, double frequency, float beamWidthAthwartship,
        float beamWidthAlongship, float equivalentBeamAngle, float gain, float saCorrection) {

    public String getChannelId() {
        return channelId;
    }

    /** Hertz. */
    public double getFrequency() {
        return frequency;
    }

    public float getBeamWidthAthwartship() {
        return beamWidthAthwartship;
    }

    public float getBeamWidthAlongship() {
        return beamWidthAlongship;
    }

    public float getEquivalentBeamAngle() {
        return equivalentBeamAngle;
    }

    public float getGain() {
        return gain;
    }

    /** The gain for a pulse duration (seconds). */
    public float getGainForPulseDuration(float pulseDuration) {
        return gain;
    }

    /** The sA correction for a pulse duration (seconds). */
    public float getSaCorrection(float pulseDuration) {
        return saCorrection;
    }
}
