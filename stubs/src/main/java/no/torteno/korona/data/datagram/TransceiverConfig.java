// Stand-in for the processing engine's transceiver configuration of a PCO0 datagram.
package no.torteno.korona.data.datagram;

import java.util.ArrayList;
import java.util.List;

public class TransceiverConfig {

    public static class Receive {
        public List<FanConfig> fans = new ArrayList<>();
    }

    public static class Transmit {
        public List<TxPingConfig> pings = new ArrayList<>();
    }

    public static class Channels {
        public List<TransceiverChannel> channels = new ArrayList<>();
    }

    public Receive receive = new Receive();
    public Transmit transmit = new Transmit();
    public Channels channelConfig = new Channels();
}
