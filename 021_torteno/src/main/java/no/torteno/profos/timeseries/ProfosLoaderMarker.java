/*
 * Marker interface with no members, annotated @Internal.
 */
package no.torteno.profos.timeseries;

import no.torteno.tools.annotations.Internal;

@Internal
interface ProfosLoaderMarker {
}
