package no.torteno.promus.lsss.engine.database.promusreports;

import no.torteno.tools.annotations.Internal;

/**
 * Empty marker interface.
 */
@Internal
interface ReportMarker {

}
