/*
 * Adds a channel number to a per-channel depth datagram. The channel int is written after the base
 * fields, and the reading constructor reads it after the superclass has consumed those fields, so
 * the two orders must match.
 */
package no.torteno.promus.core.data.datagrams;

import java.nio.ByteBuffer;
import java.time.Instant;

import no.torteno.korona.data.datagrams.BaseDepPerChannelDatagram;
import no.torteno.korona.data.datagrams.DatagramType;

public final class ChannelDepthDatagram extends BaseDepPerChannelDatagram {

    public static final DatagramType TYPE = DatagramType.simple("DEP1", ChannelDepthDatagram::new);

    private int channel;

    public ChannelDepthDatagram(Instant timestamp, int channel) {
        super(timestamp);
        this.channel = channel;
    }

    /**
     * Copies instant, channel, minimum depth and depth.
     */
    public ChannelDepthDatagram(ChannelDepthDatagram other) {
        this(other.getInstant(), other.getChannel());
        this.setMinimumDepth(other.getMinimumDepth());
        this.setDepth(other.getDepth());
    }

    public ChannelDepthDatagram(Instant instant, ByteBuffer in) {
        super(instant, in);
        // The superclass has already consumed its fields from `in`, so the buffer now points at
        // the channel.
        channel = in.getInt();
    }

    @Override
    public void write(ByteBuffer out) {
        super.write(out);
        out.putInt(channel);
    }

    @Override
    public DatagramType getDatagramType() {
        return TYPE;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public String toStringExtra() {
        // Depths are printed with a metre suffix.
        return "channel: " + channel + ", depth: " + getDepth() + " m, minDepth: " + getMinimumDepth() + " m";
    }

}
