package no.privenix.remote.export;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Carries the PackageMarker annotation for this package and declares no members.
 */
@PackageMarker
interface ExportMarker {
}
