/*
 * Empty interface carrying JSpecify's NullMarked annotation; it declares no members.
 */
package no.torteno.omni.node;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullMarkedScope {
}
