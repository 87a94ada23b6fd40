/*
 * Declares an empty package-private interface marked with the Internal annotation.
 */
package no.torteno.tools.util;

import no.torteno.tools.annotations.Internal;

@Internal
interface Marker {

}
