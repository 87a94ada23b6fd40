/*
 * Per point, it converts the point to polar coordinates, finds the data index from the polar Y and
 * Z, asks the SampleFunction for a value at polar X as range, and feeds hits to the accumulator.
 * Misses are skipped, and an empty Optional comes back only if the whole line had no hit.
 */
package no.torteno.promus.phantom;

import java.util.Optional;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.promus.plugin.data.promus.PromusData;
import no.torteno.tools.math.Coordinates;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Samples along a line. Starting at the beam position, points are taken along the direction
 * vector rotated by the phantom beam's rotation, one step apart, and the sampled values are
 * combined by the accumulator.
 *
 */
public class LineSampler implements BeamSampler {

    private final Vector3 beam;
    private final Accumulator accumulator;
    private final float step;
    private final int steps;
    private final SampleFunction sampler;

    public LineSampler(double distance, float step, Vector3 beam, Accumulator accumulator, SampleFunction sampler) {
        this.step = step;
        this.beam = beam;
        // Truncates; e.g. distance 10.5 and step 2 give 5 points at 0, 2, 4, 6 and 8, so the
        // line's far end may not be reached.
        this.steps = (int) (distance / step);
        this.accumulator = accumulator;
        this.sampler = sampler;
    }

    @Override
    public Optional<Float> sample(Vector3 beamPos, PromusData data,
                                  DataFrame frame, PhantomBeam phantomBeam) {
        // Follows the phantom beam's current rotation, so applyRotation must run before sampling;
        // normalizing keeps each step exactly step units long.
        var rotatedBeam = phantomBeam.getRotation().transformDirection(this.beam).normalize();
        accumulator.reset();

        for (int i = 0; i < steps; i++) {
            var beamPoint = beamPos.add(rotatedBeam.scale(i * step));

            // Polar X serves as the range along the beam, while Y and Z pick the beam through
            // findIndex.
            var pdpos = Coordinates.toPolar(beamPoint);
            int index = data.findIndex(pdpos.getY(), pdpos.getZ());
            // Points outside the data's beam coverage are skipped.
            if (index < 0) {
                continue;
            }

            float val = sampler.sample(frame, data, index, pdpos.getX());
            if (val != SampleFunction.NO_VALUE) {
                accumulator.accept(val);
            }
        }

        if (accumulator.hasValue()) {
            return Optional.of(accumulator.value());
        } else {
            return Optional.empty();
        }
    }
}
