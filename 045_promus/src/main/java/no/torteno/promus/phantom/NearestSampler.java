/*
 * Reads the one sample that the beam at the given index holds for the requested depth, without
 * looking at neighbouring fans.
 */
package no.torteno.promus.phantom;

import no.torteno.korona.data.model.DataFrame;
import no.torteno.promus.plugin.data.promus.PromusData;

public class NearestSampler implements SampleFunction {

    @Override
    public float sample(DataFrame frame, PromusData data, int index, float depth) {
        var fan = frame.getBeam(index);
        if (fan == null) {
            // Negative infinity equals NO_VALUE, so callers treat a missing beam as no sample.
            return Float.NEGATIVE_INFINITY;
        }
        float[] tmpPhantom = fan.getValues();
        int sampleIndex = fan.getSampleIndex(depth);
        // Checked against the values array length, so out-of-range depths give NO_VALUE.
        if (sampleIndex < 0 || sampleIndex >= tmpPhantom.length) {
            return SampleFunction.NO_VALUE;
        }
        return tmpPhantom[sampleIndex];
    }
}
