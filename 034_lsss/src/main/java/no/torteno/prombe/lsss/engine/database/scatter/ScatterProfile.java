/*
 * Holds the ordered profile entries for a sample. add offers the sample to each entry in list
 * order until one claims it, so where masks overlap the order of the list decides which fractions
 * apply.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.List;

/**
 * Immutable object collecting all defined weights for one ping sample.
 */
class ScatterProfile {

    private final List<ProfileEntry> weightings;

    ScatterProfile(List<ProfileEntry> weightings) {
        this.weightings = weightings;
    }

    /**
     * The first entry whose mask holds the sample wins and the rest are skipped. If none accepts it,
     * nothing is added.
     */
    final void add(CellValues ping, double sample, int key, float weight) {
        for (ProfileEntry filter : weightings) {
            if (filter.apply(ping, sample, key, weight)) {
                return;
            }
        }
    }

}
