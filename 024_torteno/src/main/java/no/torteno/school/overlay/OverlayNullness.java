/*
 * Declares an empty package-private interface carrying JSpecify's @NullMarked annotation.
 */
package no.torteno.school.overlay;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface OverlayNullness {
}
