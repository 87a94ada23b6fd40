package no.torteno.beam.preprocess;

import no.torteno.profos.data.BeamSample;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.tree.Name;

/**
 * Fixed pair of the two median filters, reusing their instances and so their radius parameters.
 */
public final class MedianBeamThenPingAlgorithm extends BeamAlgorithm {

    private final MedianBeamAlgorithm median;
    private final MedianPingToPingAlgorithm pingToPing;


    public MedianBeamThenPingAlgorithm(MedianBeamAlgorithm median, MedianPingToPingAlgorithm pingToPing) {
        super(new Name("MedianBeamThenPingAlgorithm", "Median beam then ping"));
        this.median = median;
        this.pingToPing = pingToPing;
    }

    @Override
    public BeamSample compute(SonarRecord sonarRecord, BeamAlgorithm previous) {
        // Ignores the previous step passed in and always gives the beam median as previous to the
        // ping-to-ping median.
        return pingToPing.compute(sonarRecord, median);
    }
}
