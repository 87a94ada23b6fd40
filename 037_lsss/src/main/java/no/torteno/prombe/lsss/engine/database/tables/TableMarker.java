package no.torteno.prombe.lsss.engine.database.tables;

import no.torteno.tools.annotations.Marker;

// Marker type for this package
@Marker
interface TableMarker {
}
