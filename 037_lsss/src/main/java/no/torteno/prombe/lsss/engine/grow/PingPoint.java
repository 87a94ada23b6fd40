/*
 * Holds an immutable position inside a ping: a channel numbered from 1 and a sample index counted
 * from 0.
 */
package no.torteno.prombe.lsss.engine.grow;

public class PingPoint {
    private final int channel;
    private final int sampleIndex;

    /**
     * Only lower bounds are checked here; GrowSearch checks positions against maxChannel and beam
     * size.
     */
    public PingPoint(int channel, int sampleIndex) {
        if (channel < 1) {
            throw new IllegalArgumentException("channel: " + channel);
        }
        if (sampleIndex < 0) {
            throw new IllegalArgumentException("sampleIndex: " + sampleIndex);
        }
        this.channel = channel;
        this.sampleIndex = sampleIndex;
    }

    @Override
    public String toString() {
        return "PingPoint{" + "channel=" + channel + ", sampleIndex=" + sampleIndex + '}';
    }

    public int channel() {
        return channel;
    }

    public int sampleIndex() {
        return sampleIndex;
    }
}
