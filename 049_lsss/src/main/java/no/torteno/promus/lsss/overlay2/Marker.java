/*
 * Declares an empty interface, annotated as Internal, with no members.
 */
package no.torteno.promus.lsss.overlay2;

@no.torteno.tools.annotations.Internal
interface Marker {

}
