package no.torteno.promus.lsss.engine.database;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Marker type for this package; it holds no members.
 */
@PackageMarker
interface DatabaseMarker {
}
