/*
 * Empty package-private interface carrying the Internal annotation and no members.
 */
package no.torteno.promus.bottom;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marker {
}
