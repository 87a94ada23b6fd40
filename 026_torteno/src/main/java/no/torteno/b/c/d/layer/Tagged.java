/*
 * Declares an empty package-private interface marked with the Internal annotation.
 */
package no.torteno.b.c.d.layer;

import no.torteno.tools.annotations.Internal;

@Internal
interface Tagged {
}
