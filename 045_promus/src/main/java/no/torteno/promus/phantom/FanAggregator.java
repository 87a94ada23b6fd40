/*
 * Reduces samples across neighbouring fans at one depth. For a data index it finds the fan and
 * layer, visits every fan within halfWidth on either side in that same layer, and feeds each
 * in-range sample to the accumulator. The result is the accumulator's value, or NO_VALUE when
 * nothing was fed.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.promus.plugin.data.promus.PromusData;

public class FanAggregator implements SampleFunction {

    private final int halfWidth;
    private final Accumulator accumulator;

    public FanAggregator(int halfWidth, Accumulator accumulator) {
        this.halfWidth = halfWidth;
        this.accumulator = accumulator;
    }

    @Override
    public float sample(DataFrame frame, PromusData data, int index, float depth) {
        // The accumulator is reused between calls, so it is cleared first.
        accumulator.reset();

        int layerIndex = data.getLayerIndex(index);
        int fanIndex = data.getFanIndex(index);
        // The window is clamped to valid fans; e.g. fanIndex 1, halfWidth 3 and 10 fans give fans
        // 0 to 4.
        int startFan = Math.max(0, fanIndex - halfWidth);
        int endFan = Math.min(data.getFanCount() - 1, fanIndex + halfWidth);

        for (int f = startFan; f <= endFan; f++) {
            var fan = frame.getBeam(data.getIndex(f, layerIndex));
            // Fans absent from this frame are skipped rather than counted.
            if (fan == null) {
                continue;
            }
            var vi = fan.getSampleIndex(depth);
            // Depths outside this fan's samples are skipped, so edge fans may contribute nothing.
            if (vi < 0 || vi >= fan.getSampleCount()) {
                continue;
            }
            float val = fan.getValues()[vi];
            accumulator.accept(val);
        }

        if (accumulator.hasValue()) {
            return accumulator.value();
        } else {
            return SampleFunction.NO_VALUE;
        }
    }
}
