/*
 * Empty package-private interface carrying JSpecify's NullMarked annotation.
 */
package no.torteno.prombe.plugin.modules;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ModuleMarker {
}
