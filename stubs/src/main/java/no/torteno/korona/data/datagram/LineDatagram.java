// Stand-in for the processing engine's line datagram: a datagram that carries the samples of one channel (beam) of a ping.
package no.torteno.korona.data.datagram;

import java.nio.ByteBuffer;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

/**
 * The header tells the channel, its frequency, the range of the first sample, the sample distance and the sample
 * count; the body (written by the subclass) the samples in its own form.
 */
public abstract class LineDatagram extends Datagram {
    public int version;
    private int channel;
    private float frequency;
    private float startRange;
    private float sampleDistance = 1;
    private int sampleCount;

    protected LineDatagram(String type, long objectId) {
        super(type, objectId);
    }

    /** Takes the header from the line. */
    public void fillHeader(ChannelData line) {
        channel = line.getChannel();
        frequency = line.getFrequency();
        startRange = line.getStartDepth();
        sampleDistance = line.getSampleDistance();
        sampleCount = line.getSampleCount();
    }

    protected void readHeader(ByteBuffer body) {
        version = body.getInt();
        channel = body.getInt();
        frequency = body.getFloat();
        startRange = body.getFloat();
        sampleDistance = body.getFloat();
        sampleCount = body.getInt();
    }

    @Override
    public void writeTo(ByteBuffer body) {
        body.putInt(version);
        body.putInt(channel);
        body.putFloat(frequency);
        body.putFloat(startRange);
        body.putFloat(sampleDistance);
        body.putInt(sampleCount);
        writeBody(body);
    }

    protected abstract void writeBody(ByteBuffer body);

    /** A line with this header whose samples are all 0. */
    public ChannelData toLine() {
        return new ChannelData(channel, frequency, startRange, sampleDistance, new float[sampleCount]);
    }

    /** Adds the line this datagram carries to the ping. */
    public abstract void applyTo(Ping target);
}
