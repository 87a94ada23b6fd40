package no.torteno.profos.context;

import no.torteno.tools.meta.PackageMarker;

/**
 * Carries the PackageMarker annotation for this package and declares no members.
 */
@PackageMarker
interface ProfosWorkMarker {
}
