/*
 * Grow rule that keeps a region only if at least one of its samples reaches the growing minimum
 * plus the min max delta Sv, read from the ping's frame grid.
 */
package no.torteno.selection.grow.ops;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.school.detection.SchoolParameters;

/**
 * Regions are rejected if for all samples Sv &lt; min value for growing + min max delta Sv.
 */
final class NeighborRule extends GrowRule {

    NeighborRule() {
        super(RED);
    }

    @Override
    boolean accepts(MaskSet mask, Ping ping, SchoolParameters parameters, ProfosTransducerSettings settings) {
        float limit = parameters.minValue.getValue() + parameters.minMaxDeltaSv.getValue();
        // The lambda sets the flag through a one-element array. forEachSample still visits every
        // sample after the first hit. An empty mask leaves the flag false, so that region is
        // rejected.
        boolean[] reached = {false};
        mask.forEachSample((beam, sample) -> {
            if (ping.getFrame().getFrameGrid().getValue(beam, sample) >= limit) {
                reached[0] = true;
            }
        });
        return reached[0];
    }
}
