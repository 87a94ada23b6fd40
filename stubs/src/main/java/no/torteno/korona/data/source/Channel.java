// Stand-in for the processing engine's channel of a data source, known by its id, with its frequency.
package no.torteno.korona.data.source;

public class Channel {
    private final String id;
    private float frequency;
    private String name;
    private float alongshipOffset;
    private float athwartshipOffset;
    private float alongshipSensitivity = 1;
    private float athwartshipSensitivity = 1;
    private float angleCorrection;
    private float beamWidthAlongship;
    private float beamWidthAthwartship;
    private float[] pulseLengths = new float[1];
    private float equivalentBeamAngle;
    private float saCorrection;
    private float gain;
    private Orientation orientation = new Orientation(0);

    /** A channel whose frequency is not known (0). */
    public Channel(String id) {
        this(id, 0);
    }

    /**
     * @param frequency in Hz
     */
    public Channel(String id, float frequency) {
        this.id = id;
        this.frequency = frequency;
        this.name = id;
    }

    public Channel copy() {
        return copy(id);
    }

    /** A copy of the channel's configuration under another id. */
    public Channel copy(String newId) {
        Channel copy = new Channel(newId, frequency);
        copy.name = name;
        copy.alongshipOffset = alongshipOffset;
        copy.athwartshipOffset = athwartshipOffset;
        copy.alongshipSensitivity = alongshipSensitivity;
        copy.athwartshipSensitivity = athwartshipSensitivity;
        copy.angleCorrection = angleCorrection;
        copy.beamWidthAlongship = beamWidthAlongship;
        copy.beamWidthAthwartship = beamWidthAthwartship;
        copy.pulseLengths = pulseLengths.clone();
        copy.equivalentBeamAngle = equivalentBeamAngle;
        copy.saCorrection = saCorrection;
        copy.gain = gain;
        copy.orientation = orientation;
        return copy;
    }

    /** The name shown for the channel; its id unless set. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The split-beam angle offsets (degrees), sensitivities and correction of the channel. */
    public void setAlongshipOffset(float alongshipOffset) {
        this.alongshipOffset = alongshipOffset;
    }

    public void setAthwartshipOffset(float athwartshipOffset) {
        this.athwartshipOffset = athwartshipOffset;
    }

    public void setAlongshipSensitivity(float alongshipSensitivity) {
        this.alongshipSensitivity = alongshipSensitivity;
    }

    public void setAthwartshipSensitivity(float athwartshipSensitivity) {
        this.athwartshipSensitivity = athwartshipSensitivity;
    }

    public void setAngleCorrection(float angleCorrection) {
        this.angleCorrection = angleCorrection;
    }

    public String getId() {
        return id;
    }

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public float getAlongshipSensitivity() {
        return alongshipSensitivity;
    }

    public float getAthwartshipSensitivity() {
        return athwartshipSensitivity;
    }

    /** Beam widths in degrees. */
    public float getBeamWidthAlongship() {
        return beamWidthAlongship;
    }

    public void setBeamWidthAlongship(float beamWidthAlongship) {
        this.beamWidthAlongship = beamWidthAlongship;
    }

    public float getBeamWidthAthwartship() {
        return beamWidthAthwartship;
    }

    public void setBeamWidthAthwartship(float beamWidthAthwartship) {
        this.beamWidthAthwartship = beamWidthAthwartship;
    }

    /** The pulse lengths (seconds) the channel's gains are given for; one by default. */
    public float[] getPulseLengths() {
        return pulseLengths;
    }

    /** In dB. */
    public float getEquivalentBeamAngle() {
        return equivalentBeamAngle;
    }

    public void setEquivalentBeamAngle(float equivalentBeamAngle) {
        this.equivalentBeamAngle = equivalentBeamAngle;
    }

    public void setSaCorrection(float saCorrection) {
        this.saCorrection = saCorrection;
    }

    /** The gain (dB) at a pulse length; the stand-in keeps one gain. */
    public void setGain(float pulseLength, float gain) {
        this.gain = gain;
    }

    /** How the channel's transducer is mounted: its heading relative to the vessel, in degrees. */
    public static final class Orientation {
        public final float heading;

        public Orientation(float heading) {
            this.heading = heading;
        }
    }

    public Orientation getOrientation() {
        return orientation;
    }
}
