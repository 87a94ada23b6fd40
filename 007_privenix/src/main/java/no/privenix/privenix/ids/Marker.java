/*
 * Empty package-private interface whose scope JSpecify treats as non-null by default.
 */
package no.privenix.privenix.ids;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface Marker {
}
