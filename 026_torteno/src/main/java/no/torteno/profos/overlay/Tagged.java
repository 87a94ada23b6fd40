/*
 * Declares an empty package-private interface carrying the Internal annotation.
 */
package no.torteno.profos.overlay;

import no.torteno.tools.annotations.Internal;

@Internal
interface Tagged {

}
