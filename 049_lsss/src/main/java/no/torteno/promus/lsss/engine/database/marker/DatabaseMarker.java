package no.torteno.promus.lsss.engine.database.marker;

import no.torteno.tools.architecture.ArchitectureMarker;

/**
 * Marker for classes that either affect or reflect the current Promus database table structure.
 */
@ArchitectureMarker
interface DatabaseMarker {}
