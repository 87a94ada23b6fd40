package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import no.torteno.tools.annotation.Marker;

/**
 * Empty and package-private. It carries only the Marker annotation.
 */
@Marker
interface TableMarker {

}
