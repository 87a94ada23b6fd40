/*
 * Package-private marker interface with no members, flagged with the Internal annotation.
 */
package no.torteno.tools.marker;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marker {
}
