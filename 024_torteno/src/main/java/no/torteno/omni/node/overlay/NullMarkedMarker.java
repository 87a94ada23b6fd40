/*
 * Empty interface carrying JSpecify's NullMarked annotation; it declares no members.
 */
package no.torteno.omni.node.overlay;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullMarkedMarker {
}
