/*
 * Accumulates several PingSample results for one cell: per-key values weighted by the sample, plus
 * the counts and sums used for the means.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable statistics accumulated from ping samples.
 */
class ScatterStats {

    final Map<Integer, Float> valuesByKey = new HashMap<>();
    float sumValue;
    int pingCount;
    private float scale;
    private float sumAverage;
    private int sampleCount;
    int totalCount;
    double totalDistance;

    final int getPingCount() {
        return pingCount;
    }

    /**
     * Integer mean: sumValue 250 over pingCount 3 truncates 83.33 to 83.
     */
    final int getMeanValue() {
        return (pingCount == 0) ? 0 : (int) (sumValue / pingCount);
    }

    final int getSampleCount() {
        return sampleCount;
    }

    final float getMeanSample() {
        return sumAverage / sampleCount;
    }

    final Map<Integer, Float> getNormalizedValues() {
        Map<Integer, Float> ends = new HashMap<>();
        for (Map.Entry<Integer, Float> entry : valuesByKey.entrySet()) {
            // Divides by the scale from setScale; scale stays zero until that call is made.
            ends.put(entry.getKey(), entry.getValue() / scale);
        }
        return ends;
    }

    final void setScale(float scale) {
        this.scale = scale;
    }

    final void add(PingSample events, double sample) {
        for (Map.Entry<Integer, Float> entry : events.valuesByKey.entrySet()) {
            Float ln = valuesByKey.get(entry.getKey());
            if (ln == null) {
                ln = 0f;
            }
            // Each key's value is first divided by the ping sample's index and then scaled by
            // sample: value 6, index 3 and sample 2 add 4.
            valuesByKey.put(entry.getKey(), (float) (ln + sample * (entry.getValue() / events.index)));
        }
        // The per-sample means feed getMeanSample, while the weight sums feed getMeanValue.
        sumAverage += events.getMeanValue();
        ++sampleCount;
        pingCount += events.count;
        totalCount += events.index;
        totalDistance += events.distance;
        sumValue += events.sumWeights;
    }

}
