/*
 * Empty package-private interface carrying JSpecify's NullMarked annotation.
 */
package no.torteno.prombe.plugin.data.synthetic;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SyntheticPackageMarker {
}
