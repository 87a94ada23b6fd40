/*
 * Grow rule that finds a region's bounding box in beams and samples. It treats the width across
 * beams as an arc at the box's middle range and compares that width over the length along the beam
 * with the max aspect ratio.
 */
package no.torteno.selection.grow.ops;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.school.detection.SchoolParameters;

/**
 * Regions are rejected if their size along the ring over their size along the beam exceeds the max aspect ratio.
 */
final class ShapeRule extends GrowRule {

    ShapeRule() {
        super(WHITE);
    }

    @Override
    boolean accepts(MaskSet mask, Ping ping, SchoolParameters parameters, ProfosTransducerSettings settings) {
        // Holds the min beam, max beam, min sample and max sample; the sentinel starting values
        // make the first sample set all four.
        int[] bounds = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE};
        mask.forEachSample((beam, sample) -> {
            bounds[0] = Math.min(bounds[0], beam);
            bounds[1] = Math.max(bounds[1], beam);
            bounds[2] = Math.min(bounds[2], sample);
            bounds[3] = Math.max(bounds[3], sample);
        });
        // Bounds still at their sentinels mean the mask held no sample, and such a mask passes.
        if (bounds[0] > bounds[1]) {
            return true;
        }
        double metres = ping.getFrame().getMetersPerPixel();
        double alongBeam = (bounds[3] - bounds[2] + 1) * metres;
        double radius = (bounds[2] + bounds[3] + 1) / 2.0 * metres;
        // Example: beams 10 to 12 and samples 4 to 7 at 0.1 m a pixel give 0.4 m along the beam.
        // The radius is (4 + 7 + 1) / 2 × 0.1 = 0.6 m, so the ring length is 3 × angle × 0.6 m.
        double alongRing = (bounds[1] - bounds[0] + 1) * beamAngle(ping) * radius;
        return alongRing / alongBeam <= parameters.maxAspectRatio.getValue();
    }
}
