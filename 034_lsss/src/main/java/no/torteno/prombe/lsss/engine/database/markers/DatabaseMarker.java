package no.torteno.prombe.lsss.engine.database.markers;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface with no members; it only carries the Internal annotation.
 */
@Internal
interface DatabaseMarker {
}
