package no.torteno.tools.range;

import no.torteno.tools.annotations.Internal;

/**
 * A marker interface.
 *
 */
@Internal
interface RangeMarker {

}
