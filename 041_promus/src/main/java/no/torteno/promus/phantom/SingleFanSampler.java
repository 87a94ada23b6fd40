/*
 * Reads one value at distance from the fan indexed directly by beamIndex, with no sector mapping.
 * Returns negative infinity when the fan is missing or the index falls outside its data array.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.e.a.a.g;
import no.torteno.korona.data.e.f;
import no.torteno.promus.sector.PromusSectorConfig;

final class SingleFanSampler implements FanSampler {

    @Override
    public float sample(final f frame, final PromusSectorConfig sectorConfig,
            final int beamIndex, final float distance) {
        final g fan = frame.b(beamIndex);
        if (fan == null) {
            return Float.NEGATIVE_INFINITY;
        }
        final float[] data = fan.u();
        final int k = fan.s(distance);
        if (k >= 0 && k < data.length) {
            return data[k];
        }
        return Float.NEGATIVE_INFINITY;
    }
}
