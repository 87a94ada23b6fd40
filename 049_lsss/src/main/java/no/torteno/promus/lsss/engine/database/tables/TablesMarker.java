package no.torteno.promus.lsss.engine.database.tables;

import no.torteno.tools.annotations.Internal;

/**
 * Marker for classes that separate the transient class hierarchy from the persistent one.
 */
@Internal
interface TablesMarker {
}
