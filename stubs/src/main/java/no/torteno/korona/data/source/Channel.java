// Stand-in for the processing engine's channel of a data source, known by its id, with its frequency.
package no.torteno.korona.data.source;

public class Channel {
    private final String id;
    private final float frequency;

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
    }

    public String getId() {
        return id;
    }

    public float getFrequency() {
        return frequency;
    }
}
