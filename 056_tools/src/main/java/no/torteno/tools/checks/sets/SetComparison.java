/*
 * Compares two sets and describes how they differ, for use in checks.
 */
package no.torteno.tools.checks.sets;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Tells how two sets differ.
 */
public final class SetComparison {
    private SetComparison() {
    }

    /** Null when both sets hold the same elements, else the elements missing from and extra in the actual set. */
    @Nullable
    public static <T> String describeDifference(Set<T> expected, Set<T> actual) {
        // The copies are changed so that neither input set is altered.
        Set<T> missing = new HashSet<>(expected);
        missing.removeAll(actual);
        Set<T> extra = new HashSet<>(actual);
        extra.removeAll(expected);
        if (missing.isEmpty() && extra.isEmpty()) {
            return null;
        }
        // Expected {1, 2} against actual {2, 3} gives "missing: [1], extra: [3]"; the order within
        // each part follows HashSet.
        return "missing: " + missing + ", extra: " + extra;
    }
}
