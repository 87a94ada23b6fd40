/*
 * Joins two existing algorithms into one chain step. compute ignores the chain's previous
 * algorithm and calls the ping-to-ping algorithm's compute with the median beam algorithm as its
 * previous step, returning that grid.
 */
package no.torteno.beam.preprocess;

import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.tools.param.ParameterName;

public final class MedianBeamThenPingAlgorithm extends BeamAlgorithm {

    private final MedianBeamAlgorithm median;
    private final MedianPingToPingAlgorithm pingToPing;


    public MedianBeamThenPingAlgorithm(MedianBeamAlgorithm median, MedianPingToPingAlgorithm pingToPing) {
        super(new ParameterName("MedianBeamThenPingAlgorithm", "Median beam then ping"));
        this.median = median;
        this.pingToPing = pingToPing;
    }

    @Override
    public FloatGrid compute(Ping sonarRecord, BeamAlgorithm previous) {
        return pingToPing.compute(sonarRecord, median);
    }
}
