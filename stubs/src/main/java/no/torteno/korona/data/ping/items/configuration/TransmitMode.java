// Stand-in for the processing engine's transmit mode of a channel: whether it sent a pulse or only listened.
package no.torteno.korona.data.ping.items.configuration;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;

public final class TransmitMode {

    private TransmitMode() {
    }

    /** "Active" when the channel transmitted (a transmit power above 0), else "Passive". */
    public static String getTransmitModeString(ChannelData data) {
        return data.getTransmitPower() > 0 ? "Active" : "Passive";
    }
}
