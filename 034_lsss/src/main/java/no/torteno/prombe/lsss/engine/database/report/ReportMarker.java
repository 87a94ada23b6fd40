package no.torteno.prombe.lsss.engine.database.report;

import no.torteno.tools.annotations.Internal;

/**
 * Internal interface.
 */
@Internal
interface ReportMarker {

}
