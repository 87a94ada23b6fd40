/*
 * Package-private marker interface with no members, annotated @Internal.
 */
package no.torteno.tools.upgrade;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marker {
}
