/*
 * Empty package-private interface that carries the Internal annotation and declares no members.
 */
package no.torteno.promus.depthrange;

@no.torteno.tools.annotations.Internal
interface ViewMarker {
}
