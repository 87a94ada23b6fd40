/*
 * Holds one category filter with its weights per key. WeightChain calls apply, and the boolean
 * result tells it whether this filter took the sample.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.Map;

import no.torteno.korona.filters.category.CategoryFilter;

/**
 * Immutable object for one defined filter in the engine configuration.
 */
class CategoryWeight {

    private final CategoryFilter filter;
    private final Map<Integer, Float> weightsByKey;

    CategoryWeight(CategoryFilter filter, Map<Integer, Float> weightsByKey) {
        this.filter = filter;
        this.weightsByKey = weightsByKey;
    }

    final boolean apply(PingSample ping, double sample, int key, float weight) {
        if (filter.accepts(key)) {
            for (Map.Entry<Integer, Float> entry : weightsByKey.entrySet()) {
                // Example: weights {3: 0.5} and sample 2.0 add 1.0 under key 3 and raise sumValues
                // by 50. Each entry also bumps count.
                ping.addValue(entry.getKey(), (double) sample * entry.getValue(), weight);
                ping.sumValues += entry.getValue() * 100f;
            }
            return true;
        } else {
            return false;
        }
    }

}
