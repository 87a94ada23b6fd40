package no.torteno.prombe.lsss.engine.database.markers;

import no.torteno.tools.annotations.Tag;

/**
 * Marker interface with no members; it only carries the Tag annotation.
 */
@Tag
interface DatabaseMarker {
}
