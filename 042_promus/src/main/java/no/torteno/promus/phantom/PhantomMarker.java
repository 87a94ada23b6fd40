package no.torteno.promus.phantom;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Marker interface for the phantom beam algorithms in this package.
 *
 */
@PackageMarker
interface PhantomMarker {
	
}
