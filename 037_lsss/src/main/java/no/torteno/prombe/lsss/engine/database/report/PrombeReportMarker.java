package no.torteno.prombe.lsss.engine.database.report;

import no.torteno.tools.annotations.Marker;

// Marker type for this package
@Marker
interface PrombeReportMarker {
}
