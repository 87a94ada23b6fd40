package no.torteno.promus.lsss.engine.database.promusreports;

import no.torteno.tools.annotation.Marker;

/**
 * Empty marker interface.
 */
@Marker
interface ReportMarker {

}
