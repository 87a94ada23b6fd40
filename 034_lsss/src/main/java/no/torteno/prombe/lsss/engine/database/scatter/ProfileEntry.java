/*
 * Pairs a sample mask with fractions per scatter type. apply tests the sample key against the
 * mask, and on a match adds the sample into a CellValues split by those fractions.
 */
package no.torteno.prombe.lsss.engine.database.scatter;

import java.util.Map;

import no.torteno.korona.util.mask.SampleMask;

/**
 * Immutable object for one school's samples on a beam and its scatter type fractions.
 */
class ProfileEntry {

    private final SampleMask filter;
    private final Map<Integer, Double> weightsByKey;

    ProfileEntry(SampleMask filter, Map<Integer, Double> weightsByKey) {
        this.filter = filter;
        this.weightsByKey = weightsByKey;
    }

    /**
     * Returns true only when the mask holds the sample, so ScatterProfile stops at the first match.
     * Each entry adds sample * weight, and sumValues grows by weight * 100 (0.25 adds 25).
     */
    final boolean apply(CellValues ping, double sample, int key, float weight) {
        if (filter.isSet(key)) {
            // For example, fractions 0.25 and 0.75 on sample 8 add 2 and 6 under their keys, and
            // count grows by two because addValue runs once per fraction.
            for (Map.Entry<Integer, Double> entry : weightsByKey.entrySet()) {
                ping.addValue(entry.getKey(), sample * entry.getValue(), weight);
                ping.sumValues += (float) (entry.getValue() * 100f);
            }
            return true;
        } else {
            return false;
        }
    }

}
