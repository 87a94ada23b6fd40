/*
 * Pairs the record currently shown with the nearest omni and vertical records. SonarCache builds
 * it with current equal to one of the two, and getOther returns the one that is not current.
 */
package no.torteno.profos.data;

import org.jspecify.annotations.Nullable;

public record BeamNodes(SonarRecord current, @Nullable SonarRecord omni, @Nullable SonarRecord vertical) {

    public @Nullable SonarRecord getOther() {
        // Compares by identity: if current is the omni record, the vertical one is returned,
        // otherwise the omni one.
        return (current == omni)? vertical : omni;
    }

    public @Nullable SonarRecord forMode(ScanMode mode) {
        return switch (mode) {
            case OMNI -> omni;
            case VERTICAL -> vertical;
        };
    }

    public void releaseAll() {
        release(omni);
        release(vertical);
    }

    private static void release(@Nullable SonarRecord node) {
        if (node != null) {
            // accesses the cached grid of the record
            node.getGrid().getCachedGrid();
        }
    }
}
