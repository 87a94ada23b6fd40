/*
 * An empty, package-private interface with no members, annotated Internal.
 */
package no.torteno.tools.filetree;

import no.torteno.tools.annotations.Internal;

@Internal
interface NodeMarker {
}
