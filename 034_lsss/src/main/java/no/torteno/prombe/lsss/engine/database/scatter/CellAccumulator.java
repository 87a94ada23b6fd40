/*
 * Sums one grid cell over many ping samples. add folds a CellValues into per-key values, the mean
 * value, counts, weight and summed weights, and the getters turn those sums into means. normalize
 * later divides every per-key value by one scale. All fields except sampleCount are
 * package-visible and changed in place.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Mutable statistics accumulated from ping samples.
 */
class CellAccumulator {

    /**
     * Running per-key sums, with the same keys as CellValues.valuesByKey.
     */
    final Map<Integer, Double> values = new HashMap<>();
    double frequency;
    int count;
    double pctSv;
    private int sampleCount;
    double weight;

    final int getCount() {
        return count;
    }

    final double getFrequency() {
        // Mean weight per counted sample; 0 when no samples were counted.
        return (count == 0) ? 0 : frequency / count;
    }

    final double getWeight() {
        return weight;
    }

    final double getPctSv() {
        // There is no guard here: with no samples this is 0/0, which gives NaN.
        return pctSv / sampleCount;
    }

    final Map<Integer, Double> getValues() {
        return values;
    }

    final void normalize(double scale) {
        // Only the per-key values are scaled; count, weight and pctSv keep their values. A scale
        // of 0 turns them into infinities or NaN.
        values.replaceAll((key, value) -> value / scale);
    }

    final void add(CellValues events, double sample) {
        for (Map.Entry<Integer, Float> entry : events.valuesByKey.entrySet()) {
            Double ln = values.get(entry.getKey());
            if (ln == null) {
                ln = 0d;
            }
            // Each key adds sample * (value / index). For example, sample 3, value 4 and index 2
            // add 6.
            values.put(entry.getKey(), ln + sample * (entry.getValue() / events.index));
        }
        // pctSv adds each sample's mean value and sampleCount counts the adds, so getPctSv is the
        // mean of those means: 20 and then 40 give 30.
        pctSv += events.getMeanValue();
        ++sampleCount;
        // count adds up the samples' value counts, so getFrequency divides the summed weights by
        // the total number of values, not by the number of adds.
        count += events.count;
        weight += events.index;
        frequency += events.sumWeights;
    }

}
