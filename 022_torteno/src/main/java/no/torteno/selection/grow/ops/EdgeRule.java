/*
 * Passes a grown school that spans at least the minimum ping count.
 */
package no.torteno.selection.grow.ops;

import no.torteno.profos.model.PingCache;
import no.torteno.school.detection.MaskMap;
import no.torteno.school.detection.SchoolParameters;

/**
 * Schools are rejected if they span less than min ping count pings.
 */
final class EdgeRule extends ExtraRule {

    EdgeRule() {
        super(HIGHLIGHT);
    }

    @Override
    boolean accepts(MaskMap school, SchoolParameters parameters, PingCache scene) {
        // With a minimum of 3, two pings fail and three pass.
        return school.getMasks().size() >= parameters.minPingCount.getInt();
    }
}
