/*
 * Holds one phantom beam's start point, a second vector and a step, and turns a frame into a new
 * grid of values sampled along the beam. applyTransform must run before buildGrid, because sample
 * points come from the rotated pair it stores; until then that pair is j.a. buildGrid asks the
 * BeamSampler for each point and packs the results into the grid.
 */
package no.torteno.promus.phantom;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import no.torteno.korona.data.e.a.a.g;
import no.torteno.korona.data.e.f;
import no.torteno.promus.sector.PromusSectorConfig;
import no.torteno.tools.math.c.d;
import no.torteno.tools.math.c.j;

final class PhantomBeam {

    private final j start;
    private final j end;
    private final BeamSampler sampler;

    private d direction = d.a;
    private final String label;
    private final float step;

    private j rotatedStart = j.a;
    private j rotatedEnd = j.a;

    /**
     * Every caller in PhantomBeamComputation passes a direction as end, and that same vector is
     * later extended to place the overlay line.
     */
    PhantomBeam(final j start, final j end, final float step,
            final BeamSampler sampler,
            final String lable) {
        this.start = start;
        this.end = end;
        this.step = step;
        this.sampler = sampler;
        this.label = lable;
    }

    /**
     * Applies g to the start and c twice to the second vector, the same calls buildBeams uses for
     * points and directions respectively.
     */
    void applyTransform(final no.torteno.tools.math.c.g transform) {
        direction = transform.a();
        rotatedStart = direction.g(start);
        rotatedEnd = direction.c(end)
                .c();
    }

    d getDirection() {
        return direction;
    }

    g buildGrid(final f frame, final PromusSectorConfig sectorConfig) {
        final float maxDepth = 500f;
        final List<Float> depths = new ArrayList<>();
        int firstIndex = 0;
        boolean hasFirst = false;
        int gap = 0;
        // The counter starts at −1 and samples index i+1, so with step 1 indices 0 through 500 are
        // sampled, 501 points in all.
        for (int i = -1; i * step < maxDepth; i++) {
            final j point = pointAtIndex(i + 1);
            final Optional<Float> sample = sampler.sample(point, sectorConfig, frame, this);
            // Empty samples between valid ones are padded with NaN so values keep their index.
            // firstIndex records only the first non-empty index.
            if (sample.isEmpty()) {
                if (hasFirst) {
                    gap++;
                }
                continue;
            }
            // For example, results empty, 3, empty, empty, 5, empty give firstIndex 1 and values
            // 3, NaN, NaN, 5. Trailing empties are dropped because their gap is never flushed.
            for (; gap > 0; gap--) {
                depths.add(Float.NaN);
            }
            depths.add(sample.get());
            if (!hasFirst) {
                firstIndex = i + 1;
                hasFirst = true;
            }
        }

        final g template = frame.l();
            // When the frame yields a template grid, the new grid comes from its k(); otherwise it
            // is built from frame.f().
            final g fan = template != null ? template.k() : new g(frame.f());
        fan.b(-start.h());
        fan.f(firstIndex);
        fan.v(0f);
        fan.g(step);
        final float[] values = new float[depths.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = depths.get(i);
        }
        fan.a(values);
        return fan;
    }

    private j pointAtDepth(final float depth) {
        return rotatedStart.a(rotatedEnd.a(depth));
    }

    private j pointAtIndex(final int index) {
        return pointAtDepth(index * step);
    }

    j getStart() {
        return start;
    }

    j getEnd() {
        return end;
    }

    String getLabel() {
        return label;
    }
}
