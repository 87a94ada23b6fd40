package no.privenix.web.files;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Empty type that only carries the annotation.
 */
@PackageMarker
interface Marker {}
