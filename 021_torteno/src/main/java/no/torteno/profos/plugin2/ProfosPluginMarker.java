package no.torteno.profos.plugin2;

import no.torteno.tools.meta.PackageMarker;

/**
 * Carries the PackageMarker annotation for this package and declares no members.
 */
@PackageMarker
interface ProfosPluginMarker {
}
