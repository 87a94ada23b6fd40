package no.torteno.promus.lsss.engine.database.tables;

import no.torteno.tools.architecture.ArchitectureMarker;

/**
 * Marker for classes that separate the transient class hierarchy from the persistent one.
 */
@ArchitectureMarker
interface TablesMarker {
}
