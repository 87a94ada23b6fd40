// Stand-in for the processing engine's receive fan (section) of a PCO0 transceiver: a named group of beams.
package no.torteno.korona.data.datagram;

import java.util.ArrayList;
import java.util.List;

/**
 * Direction in degrees, sample interval in seconds; a noise filter other than 0 is on.
 */
public class FanConfig {
    public String name = "";
    public double direction;
    public double sampleInterval;
    public int noiseFilter;
    public List<FanBeam> beams = new ArrayList<>();
}
