/*
 * Declares an empty package-private interface carrying JSpecify's @NullMarked annotation.
 */
package no.torteno.profos.test;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ProfosNullness {
}
