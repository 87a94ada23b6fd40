/*
 * Empty package-private marker interface that carries the Internal annotation.
 */
package no.torteno.promus.lsss.engine.database.summary;

import no.torteno.tools.annotations.Internal;

@Internal
interface SummaryMarker {
}
