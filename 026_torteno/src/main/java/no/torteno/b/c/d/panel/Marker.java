/*
 * An empty package-private interface carrying the Internal annotation.
 */
package no.torteno.b.c.d.panel;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marker {
}
