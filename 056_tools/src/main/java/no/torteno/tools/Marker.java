/*
 * An empty package-private interface carrying the Internal annotation and declaring no methods.
 */
package no.torteno.tools;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marker {
}
