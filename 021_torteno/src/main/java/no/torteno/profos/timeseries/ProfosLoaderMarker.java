package no.torteno.profos.timeseries;

import no.torteno.tools.meta.PackageMarker;

/**
 * Carries the PackageMarker annotation for this package and declares no members.
 */
@PackageMarker
interface ProfosLoaderMarker {
}
