package no.privenix.remote.stats;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Carries the PackageMarker annotation for this package and declares no members.
 */
@PackageMarker
interface StatsMarker {
}
