// Stand-in for the processing engine's channel info of a beam: its channel number and the channel's echogram data.
package no.torteno.korona.data.echo.acoustic.beam;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

public class ChannelInfo {
    private final ChannelData data;

    public ChannelInfo(ChannelData data) {
        this.data = data;
    }

    public int getChannelNumber() {
        return data.getChannel();
    }

    public ChannelData getData() {
        return data;
    }
}
