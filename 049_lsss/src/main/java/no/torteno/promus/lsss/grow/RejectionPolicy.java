package no.torteno.promus.lsss.grow;

import no.torteno.promus.lsss.school.SchoolMask;

import org.jetbrains.annotations.Nullable;

/**
 * Functional interface for rejecting schools grown by a given context.
 */
@FunctionalInterface
public interface RejectionPolicy {

    /**
     * A rejection policy that never rejects.
     *
     * @return the rejection policy
     */
    public static RejectionPolicy noRejection() {
        // Null means no rejection, so every mask passes.
        return mask -> null;
    }

    /**
     * Gets the rejection provided by this context.
     *
     * @param schoolMask the school mask
     * @return the rejection, or null if none
     */
    @Nullable
    String getRejection(SchoolMask schoolMask);
}
