// Stand-in for the processing engine's channel of an index file header: its frequency (kHz) and name.
package no.torteno.korona.data.io.index;

public class ChannelInfo {
    private float frequency;
    private String name = "";

    public float getFrequency() {
        return frequency;
    }

    public void setFrequency(float frequency) {
        this.frequency = frequency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
