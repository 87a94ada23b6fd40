package no.torteno.promus.transducer;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface for the transducer algorithms in this package.
 *
 */
@Internal
interface TransducerMarker {
	
}
