package no.torteno.beam.preprocess;

import no.torteno.profos.data.BeamSample;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.tree.Name;

/**
 * The initial algorithm in the chain.
 */
public final class IdentityAlgorithm extends BeamAlgorithm {

    public IdentityAlgorithm() {
        super(new Name("Identity", "Do nothing"));
    }

    /**
     * Ignores previous and returns the record's own grid unchanged, making it the start of every
     * chain.
     */
    @Override
    public BeamSample compute(SonarRecord sonarRecord, BeamAlgorithm previous) {
        return sonarRecord.getGrid().getGrid();
    }
}
