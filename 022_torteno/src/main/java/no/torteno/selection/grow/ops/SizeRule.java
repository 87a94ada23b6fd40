/*
 * Grow rule that keeps a region whose summed cell area lies between the min and max area, both
 * ends included; the area sum is also exposed as a static helper.
 */
package no.torteno.selection.grow.ops;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.school.detection.SchoolParameters;

/**
 * Regions are rejected if their area is below the min area or above the max area (square metres).
 */
final class SizeRule extends GrowRule {

    SizeRule() {
        super(YELLOW);
    }

    @Override
    boolean accepts(MaskSet mask, Ping ping, SchoolParameters parameters, ProfosTransducerSettings settings) {
        double area = area(mask, ping);
        return area >= parameters.minArea.getValue() && area <= parameters.maxArea.getValue();
    }

    /**
     * The sum of the cells' areas: radius times beam angle times sample length.
     */
    static double area(MaskSet mask, Ping ping) {
        double metres = ping.getFrame().getMetersPerPixel();
        double angle = beamAngle(ping);
        double[] area = {0};
        // Each cell is a ring segment at its centre range. Sample 9 at 0.1 m sits at 0.95 m and
        // adds 0.95 × angle × 0.1 m². An empty mask sums to 0.
        mask.forEachSample((beam, sample) -> area[0] += (sample + 0.5) * metres * angle * metres);
        return area[0];
    }
}
