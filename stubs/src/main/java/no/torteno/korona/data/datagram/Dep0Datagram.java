// Stand-in for the processing engine's bottom depth datagram (DEP0): the detected bottom of a ping.
package no.torteno.korona.data.datagram;

import java.nio.ByteBuffer;

/**
 * The channel the bottom was detected on, a value the detector gives with it and the depth in metres.
 */
public class Dep0Datagram extends Datagram {
    public static final String TYPE = "DEP0";

    private final int channel;
    private int value;
    private float depth;

    public Dep0Datagram(int channel) {
        super(TYPE, channel);
        this.channel = channel;
    }

    @Override
    public void writeTo(ByteBuffer body) {
        body.putInt(channel).putInt(value).putFloat(depth);
    }

    public int getChannel() {
        return channel;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }
}
