package no.torteno.promus.phantom;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface for the phantom beam algorithms in this package.
 *
 */
@Internal
interface PhantomMarker {
	
}
