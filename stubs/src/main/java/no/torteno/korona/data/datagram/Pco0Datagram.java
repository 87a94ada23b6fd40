// Stand-in for the processing engine's PCO0 datagram: the sonar's transceiver configuration (transmit pings,
// receive fans and their beams, channels), valid from its time until the next PCO0.
package no.torteno.korona.data.datagram;

import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class Pco0Datagram extends Datagram {

    public static class Configuration {
        public List<TransceiverConfig> transceivers = new ArrayList<>();
    }

    private static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final Instant time;
    public Configuration configuration = new Configuration();

    public Pco0Datagram(Instant time) {
        super("PCO0", time.toEpochMilli());
        this.time = time;
    }

    /** Reads "TIME PCO0 {json}": the configuration as a JSON object of the public fields. */
    public static Pco0Datagram read(DatagramLine line) {
        Pco0Datagram dg = new Pco0Datagram(line.getTime());
        try {
            dg.configuration = JSON.readValue(line.getBody(), Configuration.class);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
        return dg;
    }

    /** The time from which the configuration holds, in epoch milliseconds. */
    public long getTime() {
        return time.toEpochMilli();
    }
}
