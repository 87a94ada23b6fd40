/*
 * Declares an empty package-private interface marked with the Internal annotation.
 */
package no.torteno.grid.transform;

import no.torteno.tools.annotations.Internal;

@Internal
interface TransformMarker {
}
