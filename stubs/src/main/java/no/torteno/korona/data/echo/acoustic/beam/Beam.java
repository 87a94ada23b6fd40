// Stand-in for the processing engine's beam of a ping: one channel's data (korona.data.ping.Ping.getBeams).
package no.torteno.korona.data.echo.acoustic.beam;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

public class Beam {
    private final ChannelInfo channel;

    public Beam(ChannelData data) {
        channel = new ChannelInfo(data);
    }

    public ChannelInfo getChannel() {
        return channel;
    }
}
