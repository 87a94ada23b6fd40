package no.torteno.profos;

import no.torteno.tools.annotations.Marker;

/** Marker for the PROFOS stresstest. */
@Marker
interface ProfosMarker {
}
