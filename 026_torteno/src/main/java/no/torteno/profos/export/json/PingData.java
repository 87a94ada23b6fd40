package no.torteno.profos.export.json;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.model.Ping;

/**
 * Data available for one ping, in a school.
 */
public class PingData {

    /**
     * Name of the ping.
     */
    public String ping;
    /**
     * Time as ISO instant.
     */
    public String time;
    /**
     * Sample distance in meters.
     */
    public float sampleDistance;
    /**
     * Each item is one beam in the ping.
     */
    public List<BeamData> beams = new ArrayList<>();

    /**
     * Takes the name, time and sample distance from the ping. ISO_INSTANT writes the time in UTC
     * with a trailing Z.
     */
    public PingData(Ping ping) {
        this.ping = ping.getEntry().getReference();
        this.time = DateTimeFormatter.ISO_INSTANT.format(ping.getInstant());
        this.sampleDistance = ping.getFrame().getMetersPerPixel();
    }
}
