/*
 * Mutable accumulator for one ping sample. CategoryWeight feeds it through addValue and sumValues,
 * and ScatterStats.add later folds its totals in.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Modifiable object collecting values from parsing a ping sample with filters.
 */
class PingSample {

    final int index;
    final double distance;
    int count;
    float sumWeights;
    final Map<Integer, Float> valuesByKey = new HashMap<>();
    float sumValues;

    PingSample(int index, double distance) {
        this.index = index;
        this.distance = distance;
    }

    final float getMeanValue() {
        // Example: weights 0.5 and 1.0 give sumValues 150 over count 2, so the mean is 75. A zero
        // count gives 0.
        return (count == 0) ? 0f : sumValues / count;
    }

    /**
     * Sums per key in float, so the double sample loses precision. Every call counts once,
     * whatever the key.
     */
    final void addValue(int key, double sample, float incrementWeight) {
        Float value = valuesByKey.get(key);
        if (value == null) {
            valuesByKey.put(key, (float) sample);
        } else {
            valuesByKey.put(key, (float) (value + sample));
        }
        ++count;
        sumWeights += incrementWeight;
    }

}
