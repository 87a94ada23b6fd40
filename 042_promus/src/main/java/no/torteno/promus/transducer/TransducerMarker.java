package no.torteno.promus.transducer;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Marker interface for the transducer algorithms in this package.
 *
 */
@PackageMarker
interface TransducerMarker {
	
}
