/*
 * Tries each CategoryWeight on one sample in list order. The first filter that accepts the key
 * applies its weights and ends the chain, so list order sets precedence.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.List;

/**
 * Immutable object collecting all defined weights for one ping sample.
 */
class WeightChain {

    private final List<CategoryWeight> weightings;

    WeightChain(List<CategoryWeight> weightings) {
        this.weightings = weightings;
    }

    final void applyAll(PingSample ping, double sample, int key, float weight) {
        for (CategoryWeight filter : weightings) {
            if (filter.apply(ping, sample, key, weight)) {
                return;
            }
        }
    }

}
