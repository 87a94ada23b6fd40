// Stand-in for the processing engine's beam data: one value per channel of a ping's beams at one time.
package no.torteno.korona.data.datagram;

import java.time.Instant;

public class BeamData {
    private final Instant time;
    private final double[] values;

    public BeamData(Instant time, double[] values) {
        this.time = time;
        this.values = values;
    }

    public Instant getTime() {
        return time;
    }

    public double[] getValues() {
        return values;
    }
}
