/*
 * Combines values from a window of neighbouring beam indices around the center beam of beamIndex.
 * Each index is mapped through beamAt with the sector of beamIndex. Each in-range value goes to a
 * FanAggregator that is reset on every call, so the supplied aggregator (average or max) decides
 * the result.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.e.a.a.g;
import no.torteno.korona.data.e.f;
import no.torteno.promus.sector.PromusSectorConfig;

final class FanAverageSampler implements FanSampler {

    private final int halfWidth;
    private final FanAggregator aggregator;

    FanAverageSampler(final int halfWidth, final FanAggregator aggregator) {
        this.halfWidth = halfWidth;
        this.aggregator = aggregator;
    }

    @Override
    public float sample(final f frame, final PromusSectorConfig sectorConfig,
            final int beamIndex, final float depth) {
        aggregator.reset();
        final int sector = sectorConfig.sectorOf(beamIndex);
        final int centerBeam = sectorConfig.centerBeam(beamIndex);
        // The window is clamped to the sector, so halfWidth 2 with centerBeam 0 covers indices 0
        // to 2 only.
        final int min = Math.max(0, centerBeam - halfWidth);
        final int max = Math.min(sectorConfig.getBeamsPerSector() - 1, centerBeam + halfWidth);
        for (int i = min; i <= max; i++) {
            final int beam = sectorConfig.beamAt(i, sector);
            final g fan = frame.b(beam);
            if (fan != null) {
                final int k = fan.s(depth);
                if (k >= 0 && k < fan.ac()) {
                    final float[] data = fan.u();
                    aggregator.add(data[k]);
                }
            }
        }

        // Returns negative infinity when no fan contributed, the same value SingleFanSampler uses.
        return aggregator.hasValue() ? aggregator.value() : Float.NEGATIVE_INFINITY;
    }
}
