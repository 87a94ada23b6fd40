/*
 * Empty package-private interface whose only content is the JSpecify @NullMarked annotation.
 */
package no.privenix.privenix.serverappinfo;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullMarkedMarker {
}
