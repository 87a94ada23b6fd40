package no.torteno.prombe.lsss.engine.database.report;

import no.torteno.tools.annotations.Marker;

/**
 * Marker interface.
 */
@Marker
interface ReportMarker {

}
