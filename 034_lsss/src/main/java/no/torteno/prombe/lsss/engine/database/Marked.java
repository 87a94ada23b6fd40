package no.torteno.prombe.lsss.engine.database;

import no.torteno.tools.annotation.Marker;

/**
 * Interface without members, carrying only the Marker annotation.
 */
@Marker
interface Marked
{
}
