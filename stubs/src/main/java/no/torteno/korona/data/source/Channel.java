// Stand-in for the processing engine's channel of a data source, known by its id, with its frequency.
package no.torteno.korona.data.source;

public class Channel {
    private final String id;
    private final float frequency;
    private String name;
    private float alongshipOffset;
    private float athwartshipOffset;
    private float alongshipSensitivity = 1;
    private float athwartshipSensitivity = 1;
    private float angleCorrection;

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
}
