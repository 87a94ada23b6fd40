package no.torteno.prombe.lsss.engine.filter.acceptance;

import no.torteno.tools.annotation.PackageMarker;

/**
 * Marker with no members; its annotation tags this package.
 */
@PackageMarker
interface AcceptanceMarker {
}
