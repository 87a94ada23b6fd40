/*
 * Returns a rejection text for a school mask, or null for no rejection. none() always returns
 * null.
 */
package no.torteno.promus.lsss.school;

import no.torteno.promus.lsss.grow.SchoolMask;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface RejectionCheck {

    @Nullable
    String getRejection(SchoolMask mask);

    static RejectionCheck none() {
        return l -> null;
    }

}
