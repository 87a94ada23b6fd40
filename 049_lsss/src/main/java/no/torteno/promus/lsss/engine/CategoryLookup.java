/*
 * A single static lookup that scans the fraction map of a school's first correction for its
 * largest share.
 */
package no.torteno.promus.lsss.engine;

import java.util.Map;

import no.torteno.promus.lsss.grow.School;

import org.jetbrains.annotations.Nullable;

/**
 * The acoustic categories a school is interpreted as.
 */
public final class CategoryLookup {
    private CategoryLookup() {
    }

    /**
     * The category with the largest share in the school's first correction, with that share; null
     * when no category is set.
     */
    @Nullable
    public static Map.Entry<Integer, Float> mainCategory(School school) {
        Map.Entry<Integer, Float> main = null;
        for (Map.Entry<Integer, Float> entry : school.getFirstCorrection().getFractions().entrySet()) {
            // The strict greater-than keeps the first entry met on a tie, so which of two equal
            // shares wins depends on the map's iteration order. For example, {1: 0.3, 4: 0.7}
            // gives (4, 0.7), and an empty map gives null.
            if (main == null || entry.getValue() > main.getValue()) {
                main = entry;
            }
        }
        return main;
    }
}
