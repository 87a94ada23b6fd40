/*
 * Empty package-private interface that carries the Internal annotation and declares no members.
 */
package no.torteno.promus.echo;

@no.torteno.tools.annotations.Internal
interface PoseMarker {
}
