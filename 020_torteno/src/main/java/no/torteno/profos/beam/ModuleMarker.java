/*
 * Empty package-private marker interface, annotated @Internal and declaring no members.
 */
package no.torteno.profos.beam;

import no.torteno.tools.annotations.Internal;

@Internal
interface ModuleMarker {
}
