/*
 * Starting link of every chain: compute ignores the previous algorithm and returns the ping
 * frame's own grid unchanged, so nothing is processed.
 */
package no.torteno.beam.preprocess;

import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.tools.param.ParameterName;

/**
 * The initial algorithm in the chain.
 */
public final class IdentityAlgorithm extends BeamAlgorithm {

    public IdentityAlgorithm() {
        super(new ParameterName("Identity", "Do nothing"));
    }

    @Override
    public FloatGrid compute(Ping sonarRecord, BeamAlgorithm previous) {
        return sonarRecord.getFrame().getGrid();
    }
}
