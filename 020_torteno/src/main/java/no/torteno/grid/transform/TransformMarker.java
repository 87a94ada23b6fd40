package no.torteno.grid.transform;

import no.torteno.tools.annotation.Experimental;

/**
 * Declares no methods. It is package-private and marked experimental.
 */
@Experimental
interface TransformMarker {
}
